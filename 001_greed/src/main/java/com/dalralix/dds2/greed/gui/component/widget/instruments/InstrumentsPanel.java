package com.dalralix.dds2.greed.gui.component.widget.instruments;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentSubscriptionUtils;
import com.dalralix.dds2.greed.gui.component.ticker.InstrumentHolder;
import com.dalralix.dds2.greed.gui.component.ticker.TickerTable;
import com.dalralix.dds2.greed.gui.component.ticker.TickerTableModel;
import com.dalralix.ui.components.panel.CommonPanel;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JScrollPane;

/**
 * The table of the instruments widget: the subscribed instruments with their bid, ask and daily
 * change, by name until sorted or reordered. A double click selects the instrument for the order
 * widgets and charts.
 */
public class InstrumentsPanel extends CommonPanel {
    private static final long serialVersionUID = 1L;

    private final TickerTableModel model = new TickerTableModel();
    private final TickerTable table = new TickerTable(model);

    public InstrumentsPanel() {
        super(new BorderLayout());
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                if (e.getClickCount() == 2 && row >= 0) {
                    GreedContext.getInstrumentEventManager().fireInstrumentSelected(
                            Instrument.fromString(model.getInstrumentName(table.convertRowIndexToModel(row))));
                }
            }
        });
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /** Follows the subscriptions: changed instruments refill the rows, else only the prices are taken again. */
    public void refresh() {
        List<Instrument> instruments = new ArrayList<Instrument>(InstrumentSubscriptionUtils.getSubscribedInstruments());
        Collections.sort(instruments, new Comparator<Instrument>() {
            @Override
            public int compare(Instrument a, Instrument b) {
                return a.toString().compareTo(b.toString());
            }
        });
        if (instruments.toString().equals(model.getInstrumentList().toString())) {
            model.updatePrices();
        } else {
            model.setInstruments(instruments);
        }
    }

    public InstrumentHolder getInstrumentHolder(Instrument instrument) {
        return model.getInstrumentHolder(instrument);
    }

    public TickerTableModel getModel() {
        return model;
    }

    public TickerTable getTable() {
        return table;
    }

    /** The selected instrument; null when none is selected. */
    public String getSelectedInstrument() {
        int row = table.getSelectedRow();
        return row < 0 ? null : model.getInstrumentName(table.convertRowIndexToModel(row));
    }

    public void dispose() {
        model.setInstruments(Collections.<Instrument>emptyList());
        table.dispose();
    }
}
