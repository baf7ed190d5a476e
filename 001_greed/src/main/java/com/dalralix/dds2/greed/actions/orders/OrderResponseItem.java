package com.dalralix.dds2.greed.actions.orders;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

/**
 * A request sent to the server that waits for its answer, with the time it was registered.
 */
public class OrderResponseItem {

    /** When the request was registered, in milliseconds. */
    final long time;
    final ProtocolMessage message;

    public OrderResponseItem(ProtocolMessage message) {
        this.time = System.currentTimeMillis();
        this.message = message;
    }
}
