// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

public interface IMessage {
    enum Type {
        ORDER_SUBMIT_OK, ORDER_SUBMIT_REJECTED, ORDER_FILL_OK, ORDER_FILL_REJECTED, ORDER_CHANGED_OK,
        ORDER_CHANGED_REJECTED, ORDER_CLOSE_OK, ORDER_CLOSE_REJECTED, NOTIFICATION, NEWS, CONNECTION_STATUS, STRATEGY_BROADCAST
    }

    Type getType();
    String getContent();
    long getCreationTime();
    IOrder getOrder();
}
