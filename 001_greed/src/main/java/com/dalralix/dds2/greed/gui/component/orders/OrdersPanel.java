/*
 * Shows the account's pending orders in a table backed by OrderCommonTableModel. A Swing Timer
 * polls OrdersProvider every 500 ms, and the model is reloaded only when the group list changed
 * and no cell is being edited. A click in the cancel column asks for confirmation, then publishes
 * an OrderEntryAction with a request from createChange without a price, which marks the order
 * CANCELLED. The price editor publishes the same kind of request carrying the new stop price.
 * dispose stops the polling.
 */
package com.dalralix.dds2.greed.gui.component.orders;

import com.dalralix.api.Instrument;
import com.dalralix.charts.data.orders.OrdersProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.orders.OrderEntryAction;
import com.dalralix.dds2.greed.gui.component.PriceSpinner;
import com.dalralix.dds2.greed.gui.component.PriceSpinnerModel;
import com.dalralix.dds2.greed.gui.component.dialog.OrderCancelConfirmationDialog;
import com.dalralix.dds2.greed.gui.component.table.CancelOrderCellRenderer;
import com.dalralix.dds2.greed.gui.component.table.ClientTableTransferHandler;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OrderState;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.table.CommonTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.TableCellEditor;

/**
 * The pending orders of the account. A double click on the price edits it (ENTER sends the new
 * price); a click on the cancel cell cancels the order after the cancel-order confirmation. The
 * rows follow the order groups the platform holds, refreshed twice a second.
 */
public class OrdersPanel extends CommonPanel {
    private static final long serialVersionUID = 1L;

    private final OrderCommonTableModel model;
    private final CommonTable table;
    private final Timer timer;
    /**
     * The list last given to the model. It starts as null, so the first refresh always loads.
     */
    private List<OrderGroupMessage> shownGroups;

    public OrdersPanel() {
        super(new BorderLayout());
        model = new OrderCommonTableModel();
        table = new CommonTable(model);
        // The renderer, editor and transfer handler are tied to model column indices, so they
        // follow the columns if the user moves them.
        table.getColumnModel().getColumn(OrderCommonTableModel.COLUMN_CANCEL).setCellRenderer(new CancelOrderCellRenderer());
        table.getColumnModel().getColumn(OrderCommonTableModel.COLUMN_PRICE).setCellEditor(new PriceEditor());
        table.setTransferHandler(new ClientTableTransferHandler(OrderCommonTableModel.COLUMN_CANCEL));
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                int column = table.columnAtPoint(e.getPoint());
                // rowAtPoint and columnAtPoint return -1 outside the cells. View indices are
                // converted to model indices because columns can be reordered and rows sorted.
                if (row >= 0 && column >= 0 && table.convertColumnIndexToModel(column) == OrderCommonTableModel.COLUMN_CANCEL) {
                    cancelOrder(table.convertRowIndexToModel(row));
                }
            }
        });
        add(new JScrollPane(table), BorderLayout.CENTER);
        // A Swing Timer fires on the event dispatch thread, so refresh changes the model on the
        // same thread that paints the table.
        timer = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
        // Fills the table at once instead of waiting for the first tick.
        refresh();
        timer.start();
    }

    public void refresh() {
        List<OrderGroupMessage> groups = OrdersProvider.getInstance().getOrderGroups();
        // Reloading during an edit would replace the rows under the open editor, and the model row
        // it stored could then point to another order. The change is picked up on the first tick
        // after editing ends.
        if (!groups.equals(shownGroups) && !table.isEditing()) {
            shownGroups = groups;
            model.setOrderGroups(groups);
        }
    }

    public OrderCommonTableModel getModel() {
        return model;
    }

    public CommonTable getTable() {
        return table;
    }

    /** The instrument of the selected order; null when none is selected. */
    public String getSelectedInstrument() {
        int row = table.getSelectedRow();
        // The selection is a view index and must be converted before reading the model.
        return row < 0 ? null : model.getOrder(table.convertRowIndexToModel(row)).getInstrument();
    }

    /** Cancels the order once the user confirms it in the cancel-order dialog. */
    void cancelOrder(int row) {
        // row is a model index; both the mouse listener and the editor convert it before calling.
        OrderMessageExt order = model.getOrder(row);
        OrderGroupMessage group = model.getOrderGroup(row);
        if (confirmCancel(order, group)) {
            // A null price makes createChange build a cancel request.
            GreedContext.publishEvent(new OrderEntryAction(this, createChange(order, group, null), false));
        }
    }

    protected boolean confirmCancel(OrderMessageExt order, OrderGroupMessage group) {
        return new OrderCancelConfirmationDialog((Frame) GreedContext.get(GreedContext.CLIENT_GUI), order, group).showDialog(this);
    }

    /**
     * The request that moves the order to the new price, or cancels it when there is none: the
     * opening order of the group for an entry, else its stop loss or take profit leg.
     */
    static OrderGroupMessage createChange(OrderMessageExt order, OrderGroupMessage group, BigDecimal price) {
        // Copies the identifying fields of the order. The state is CANCELLED when price is null
        // and CREATED otherwise, and the stop price is set to price, which is null on cancel. The
        // returned group carries only this one order, stamped with the current time.
        OrderMessageExt change = new OrderMessageExt();
        change.setOrderId(order.getOrderId());
        change.setOrderGroupId(group.getOrderGroupId());
        change.setInstrument(order.getInstrument());
        change.setDirection(order.getDirection());
        change.setSide(order.getSide());
        change.setAmount(order.getAmount());
        change.setStopLoss(order.isStopLoss());
        change.setTakeProfit(order.isTakeProfit());
        change.setStopDirection(order.getStopDirection());
        change.setState(price == null ? OrderState.CANCELLED : OrderState.CREATED);
        change.setPriceStop(price);
        OrderGroupMessage request = new OrderGroupMessage();
        request.setOrderGroupId(group.getOrderGroupId());
        request.setInstrument(group.getInstrument());
        request.setTimestamp(System.currentTimeMillis());
        request.getOrders().add(change);
        return request;
    }

    public void dispose() {
        // Without this the timer keeps polling and keeps the panel reachable.
        timer.stop();
        table.dispose();
    }

    /** Edits the stop price of an order; ENTER sends the change, leaving the cell drops it. */
    private final class PriceEditor extends AbstractCellEditor implements TableCellEditor {
        private static final long serialVersionUID = 1L;

        private final PriceSpinner spinner = new PriceSpinner(new PriceSpinnerModel());
        /**
         * The model row of the cell being edited, set in getTableCellEditorComponent and read when
         * ENTER is pressed.
         */
        private int row;

        PriceEditor() {
            spinner.getEditor().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // Parses the typed text. Unparsable text cancels the edit and sends
                        // nothing.
                        spinner.commitEdit();
                    } catch (ParseException ex) {
                        cancelCellEditing();
                        return;
                    }
                    BigDecimal price = spinner.getValue();
                    // The order is read before stopCellEditing ends the edit, after which a later
                    // refresh may rebuild the rows.
                    OrderMessageExt order = model.getOrder(row);
                    stopCellEditing();
                    // Sends only a real change, compared with compareTo so that 1.25 and 1.2500
                    // count as equal. With a stop of 1.2500, typing 1.2500 sends nothing; typing
                    // 1.2600 sends a change.
                    if (price != null && (order.getPriceStop() == null || price.compareTo(order.getPriceStop()) != 0)) {
                        GreedContext.publishEvent(new OrderEntryAction(OrdersPanel.this,
                                createChange(order, model.getOrderGroup(row), price), false));
                    }
                }
            });
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int viewRow, int column) {
            // Stores the model row for the ENTER listener, which has no table event to convert.
            row = table.convertRowIndexToModel(viewRow);
            OrderMessageExt order = model.getOrder(row);
            BigDecimal price = order.getPriceStop();
            // Pre-fills the spinner with the current stop price, or leaves it empty, and passes
            // the instrument parsed from the order.
            spinner.setText(price == null ? "" : price.toPlainString(), Instrument.fromString(order.getInstrument()));
            return spinner;
        }

        @Override
        public Object getCellEditorValue() {
            return spinner.getValue();
        }

        @Override
        public boolean isCellEditable(EventObject event) {
            // Mouse events start editing only on a double click; keyboard and other events start
            // it at once.
            return !(event instanceof MouseEvent) || ((MouseEvent) event).getClickCount() >= 2;
        }
    }
}
