/*
 * Swing table over PositionsTableModel for open positions. The constructor gives the stop loss and
 * take profit columns one shared renderer and one shared editor, gives the close column its own
 * renderer, and adds a click listener on that column. Clicks are mapped from view indexes to model
 * indexes before closePosition reads the group. After the user confirms, closePosition publishes
 * an OrderEntryAction carrying the close request that the model builds.
 */
package com.dalralix.dds2.greed.gui.component.positions;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.orders.OrderEntryAction;
import com.dalralix.dds2.greed.gui.component.table.ClientTableTransferHandler;
import com.dalralix.dds2.greed.gui.component.table.ClosePositionCellRenderer;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.components.table.CommonTable;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The positions table: stop loss and take profit are edited in place (double click, ENTER sends),
 * and a click on the close cell closes the position after the user confirms.
 */
public class PositionsTable extends CommonTable {
    private static final long serialVersionUID = 1L;

    public PositionsTable(PositionsTableModel model) {
        super(model);
        DefaultTableCellRenderer stopRenderer = new DefaultTableCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                // For these columns the model hands over the whole leg order, so only its stop
                // price is shown; a position without that leg (null) shows an empty cell.
                Object text = value instanceof OrderMessageExt ? ((OrderMessageExt) value).getPriceStop() : value;
                return super.getTableCellRendererComponent(table, text == null ? "" : text.toString(), isSelected,
                        hasFocus, row, column);
            }
        };
        // A single editor instance serves both columns; committed edits reach the model's
        // setValueAt, which sends the change.
        StopLossTakeProfitPriceEditor editor = new StopLossTakeProfitPriceEditor();
        for (int column : new int[] {PositionsTableModel.COLUMN_STOP_LOSS, PositionsTableModel.COLUMN_TAKE_PROFIT}) {
            getColumnModel().getColumn(column).setCellRenderer(stopRenderer);
            getColumnModel().getColumn(column).setCellEditor(editor);
        }
        getColumnModel().getColumn(PositionsTableModel.COLUMN_CLOSE).setCellRenderer(new ClosePositionCellRenderer(true));
        setTransferHandler(new ClientTableTransferHandler(PositionsTableModel.COLUMN_CLOSE));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                int column = columnAtPoint(e.getPoint());
                // The column is converted to its model index so a moved close column is still
                // recognised, and the row is converted so a sorted table closes the position that
                // was clicked.
                if (row >= 0 && column >= 0 && convertColumnIndexToModel(column) == PositionsTableModel.COLUMN_CLOSE) {
                    closePosition(convertRowIndexToModel(row));
                }
            }
        });
    }

    @Override
    public PositionsTableModel getModel() {
        return (PositionsTableModel) super.getModel();
    }

    /** Asks the user, then sends the close of the whole position; nothing in a contest. */
    void closePosition(int row) {
        // Contest accounts cannot close from here; the model also reports the close cell as false
        // in that case.
        if (GreedContext.isContest()) {
            return;
        }
        OrderGroupMessage group = getModel().getOrderGroup(row);
        String message = LocalizationManager.getTextWithArguments("joption.pane.close.position",
                new Object[] {group.getOrderGroupId(), group.getInstrument()});
        if (confirm(message)) {
            GreedContext.publishEvent(new OrderEntryAction(this, PositionsTableModel.createClose(group), false));
        }
    }

    /**
     * Overridable, so the dialog can be replaced; only a YES answer lets the close go ahead.
     */
    protected boolean confirm(String message) {
        return CommonOptionPane.showConfirmationMessage(this, message) == JOptionPane.YES_OPTION;
    }
}
