// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

import java.util.List;

public interface IEngine {
    enum OrderCommand {
        BUY, SELL, BUYLIMIT, SELLLIMIT, BUYSTOP, SELLSTOP, BUYLIMIT_BYBID, SELLLIMIT_BYASK, BUYSTOP_BYBID, SELLSTOP_BYASK,
        PLACE_BID, PLACE_OFFER;

        public boolean isLong() {
            return this == BUY || this == BUYLIMIT || this == BUYSTOP || this == BUYLIMIT_BYBID || this == BUYSTOP_BYBID
                    || this == PLACE_BID;
        }

        /** True for the limit and stop commands, which wait for a price. */
        public boolean isConditional() {
            return name().contains("LIMIT") || name().contains("STOP");
        }
    }

    enum Type { LIVE, DEMO, TEST }

    List<IOrder> getOrders() throws JFException;
    IOrder getOrder(String label) throws JFException;
    IOrder getOrderById(String orderId) throws JFException;
    Type getType();
    IOrder submitOrder(String label, Instrument instrument, OrderCommand orderCommand, double amount, double price,
            double slippage, double stopLossPrice, double takeProfitPrice, long goodTillTime, String comment)
            throws JFException;

    /** The active orders of one instrument. */
    default List<IOrder> getOrders(Instrument instrument) throws JFException {
        List<IOrder> orders = new java.util.ArrayList<>();
        for (IOrder order : getOrders()) {
            if (order.getInstrument() == instrument) {
                orders.add(order);
            }
        }
        return orders;
    }

    /** An order good till cancelled, without comment. */
    default IOrder submitOrder(String label, Instrument instrument, OrderCommand orderCommand, double amount, double price,
            double slippage, double stopLossPrice, double takeProfitPrice) throws JFException {
        return submitOrder(label, instrument, orderCommand, amount, price, slippage, stopLossPrice, takeProfitPrice, 0, null);
    }
}
