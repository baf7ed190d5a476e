// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

/** One part of an order that can be cancelled on its own: the entry, its stop loss or its take profit. */
public interface IOrderComponent {
    /** The command this part executes: the entry's command, or the closing stop or limit of a stop loss or take profit. */
    IEngine.OrderCommand getOrderCommand();
    double getAmount();
    long getGoodTillTime();
    String getComment();
    void cancel() throws JFException;
    IMessage waitForUpdate(long timeoutMillis) throws JFException;
}
