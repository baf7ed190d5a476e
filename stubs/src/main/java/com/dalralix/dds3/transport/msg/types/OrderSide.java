// Stand-in for the transport message library (outside code): side of an order.
package com.dalralix.dds3.transport.msg.types;

public enum OrderSide {
    BUY, SELL
}
