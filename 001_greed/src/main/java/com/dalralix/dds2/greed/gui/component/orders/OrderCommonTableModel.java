/*
 * Holds the pending orders of a set of order groups as rows of a Swing table. Two lists run in
 * parallel: the order and the group it came from share the same index. setOrderGroups rebuilds
 * both lists from scratch, keeping only orders in the CREATED state, then tells the table that all
 * data changed. getValueAt maps each column constant to one field of the row's order, and only the
 * price cell of orders that are not place offers can be edited.
 */
package com.dalralix.dds2.greed.gui.component.orders;

import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderState;
import com.dalralix.ui.l10n.LocalizationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The pending orders of the account: entry orders that wait for their price, and the stop loss and
 * take profit legs of the positions. The price cell of a row can be edited.
 */
public class OrderCommonTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    public static final int COLUMN_ORDER_ID = 0;
    public static final int COLUMN_INSTRUMENT = 1;
    public static final int COLUMN_SIDE = 2;
    public static final int COLUMN_AMOUNT = 3;
    public static final int COLUMN_TYPE = 4;
    public static final int COLUMN_PRICE = 5;
    public static final int COLUMN_CANCEL = 6;

    /**
     * The position of each key must equal its COLUMN_ constant, because getColumnCount and
     * getColumnName read this array by column index.
     */
    private static final String[] COLUMN_KEYS = {"column.order.id", "column.instrument", "column.side",
        "column.amount", "column.type", "column.price", "column.cancel"};

    /**
     * Parallel to orderGroups: row i is orders.get(i) within orderGroups.get(i), so a group with a
     * pending entry and a stop loss fills two rows and appears twice.
     */
    private final List<OrderMessageExt> orders = new ArrayList<OrderMessageExt>();
    private final List<OrderGroupMessage> orderGroups = new ArrayList<OrderGroupMessage>();

    /** Takes the pending (created, not yet filled or cancelled) orders of the groups. */
    public void setOrderGroups(Collection<OrderGroupMessage> groups) {
        // Both lists are cleared together so their indices stay aligned.
        orders.clear();
        orderGroups.clear();
        for (OrderGroupMessage group : groups) {
            for (OrderMessageExt order : group.getOrders()) {
                if (order.getState() == OrderState.CREATED) {
                    orders.add(order);
                    orderGroups.add(group);
                }
            }
        }
        fireTableDataChanged();
    }

    public List<OrderMessageExt> getPendingOrders() {
        // A copy, so callers cannot add or remove rows behind the model's back.
        return new ArrayList<OrderMessageExt>(orders);
    }

    public OrderMessageExt getOrder(int row) {
        return orders.get(row);
    }

    public OrderGroupMessage getOrderGroup(int row) {
        return orderGroups.get(row);
    }

    @Override
    public int getRowCount() {
        return orders.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_KEYS.length;
    }

    @Override
    public String getColumnName(int column) {
        return LocalizationManager.getText(COLUMN_KEYS[column]);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Place offers keep their price fixed here, so only the other order types get an editor.
        return column == COLUMN_PRICE && !orders.get(row).isPlaceOffer();
    }

    /** The type key of an order: entry, stop loss or take profit. */
    static String getTypeKey(OrderMessageExt order) {
        // OPEN orders are entries or place offers; any other direction counts as a closing leg,
        // and a leg that is not a stop loss is shown as take profit.
        if (order.getDirection() == OrderDirection.OPEN) {
            return order.isPlaceOffer() ? "order.type.place.offer" : "order.type.entry";
        }
        return order.isStopLoss() ? "order.type.stop.loss" : "order.type.take.profit";
    }

    @Override
    public Object getValueAt(int row, int column) {
        OrderMessageExt order = orders.get(row);
        switch (column) {
            case COLUMN_ORDER_ID:
                return order.getOrderId();
            case COLUMN_INSTRUMENT:
                return order.getInstrument();
            case COLUMN_SIDE:
                return order.getSide();
            case COLUMN_AMOUNT:
                return order.getAmount();
            case COLUMN_TYPE:
                return LocalizationManager.getText(getTypeKey(order));
            case COLUMN_PRICE:
                // Orders without a stop price show their client price. Otherwise the text is the
                // stop direction string followed by the plain stop price, so a stop of 1.2500 ends
                // in "1.2500" and never in exponent form.
                if (order.getPriceStop() == null) {
                    return order.getPriceClient();
                }
                return GuiUtilsAndConstants.getStopDirectionString(order.getStopDirection()) + order.getPriceStop().toPlainString();
            case COLUMN_CANCEL:
                // A constant, since every pending row can be cancelled; the cancel renderer draws
                // the cell.
                return Boolean.TRUE;
            default:
                return null;
        }
    }
}
