// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

import java.util.concurrent.TimeUnit;

public interface IOrder {
    enum State { CREATED, OPENED, FILLED, CLOSED, CANCELED }

    Instrument getInstrument();
    String getLabel();
    String getId();
    String getComment();
    double getCommission();
    double getAmount();
    double getOpenPrice();
    double getClosePrice();
    double getStopLossPrice();
    double getTakeProfitPrice();
    IEngine.OrderCommand getOrderCommand();
    State getState();
    long getFillTime();
    long getCreationTime();
    long getCloseTime();
    boolean isLong();
    void setOpenPrice(double price) throws JFException;
    void setStopLossPrice(double price) throws JFException;
    void setTakeProfitPrice(double price) throws JFException;
    void close() throws JFException;
    void close(double amount) throws JFException;
    IMessage waitForUpdate(long timeout, TimeUnit unit) throws JFException;
    IMessage waitForUpdate(long timeoutMillis) throws JFException;
    /** When a pending order is cancelled if still unfilled; 0: good till cancelled. */
    long getGoodTillTime();
    /** True when the order is one of a one-cancels-other pair. */
    boolean isOCO();
    /** The partner's entry in an OCO pair, or null. */
    IOrderComponent getGroupedEntryOrder();
    IOrderComponent getGroupedStopLossOrder();
    IOrderComponent getGroupedTakeProfitOrder();
    /** Pairs this pending order with another one-cancels-other. */
    void groupToOco(IOrder other) throws JFException;
    /** Waits until the order is in one of the states (or closed or cancelled); gives the last message. */
    IMessage waitForUpdate(State... states) throws JFException;

    /** This order's entry as a part that can be cancelled. */
    default IOrderComponent getEntryOrder() {
        return new OrderComponents.Entry(this);
    }

    /** The stop loss as a part that can be cancelled, or null when none is set. */
    default IStopLossOrder getStopLossOrder() {
        return getStopLossPrice() > 0 ? new OrderComponents.StopLoss(this) : null;
    }

    /** The take profit as a part that can be cancelled, or null when none is set. */
    default ITakeProfitOrder getTakeProfitOrder() {
        return getTakeProfitPrice() > 0 ? new OrderComponents.TakeProfit(this) : null;
    }
}
