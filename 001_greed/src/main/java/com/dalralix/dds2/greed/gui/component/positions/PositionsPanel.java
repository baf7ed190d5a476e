package com.dalralix.dds2.greed.gui.component.positions;

import com.dalralix.charts.data.orders.OrdersProvider;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.ui.components.panel.CommonPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.Timer;

/**
 * The positions table of the account. Twice a second it takes the order groups the platform holds:
 * changed groups refill the rows, else only the profit and loss is repainted with the new prices.
 */
public class PositionsPanel extends CommonPanel {
    private static final long serialVersionUID = 1L;

    private final PositionsTable table;
    private final Timer timer;
    private List<OrderGroupMessage> shownGroups;

    public PositionsPanel() {
        super(new BorderLayout());
        table = new PositionsTable(new PositionsTableModel());
        add(new JScrollPane(table), BorderLayout.CENTER);
        timer = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
        refresh();
        timer.start();
    }

    /** Takes the groups held now; while a cell is being edited only the prices are repainted. */
    public void refresh() {
        List<OrderGroupMessage> groups = OrdersProvider.getInstance().getOrderGroups();
        if (!groups.equals(shownGroups) && !table.isEditing()) {
            shownGroups = groups;
            table.getModel().setOrderGroups(groups);
        } else {
            table.getModel().pricesChanged();
        }
    }

    public PositionsTable getTable() {
        return table;
    }

    /** The instrument of the selected position; null when none is selected. */
    public String getSelectedInstrument() {
        int row = table.getSelectedRow();
        return row < 0 ? null : table.getModel().getOrderGroup(table.convertRowIndexToModel(row)).getInstrument();
    }

    public void dispose() {
        timer.stop();
        table.dispose();
    }
}
