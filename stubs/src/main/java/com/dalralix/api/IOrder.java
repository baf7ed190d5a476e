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
}
