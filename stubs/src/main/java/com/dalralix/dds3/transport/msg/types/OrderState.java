// Stand-in for the transport message library (outside code): state of an order.
package com.dalralix.dds3.transport.msg.types;

public enum OrderState {
    CREATED, FILLED, CANCELLED
}
