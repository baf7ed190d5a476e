// Stand-in for the transport message library (outside code): an order as the server keeps it, with its own id.
package com.dalralix.dds3.transport.msg.ord;

public class OrderMessageExt extends OrderMessage {
    private static final long serialVersionUID = 1L;

    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
