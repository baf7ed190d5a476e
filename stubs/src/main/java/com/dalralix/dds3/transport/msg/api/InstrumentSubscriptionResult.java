// Stand-in for the transport message library (outside code): the outcome of an instrument subscription request.
package com.dalralix.dds3.transport.msg.api;

public enum InstrumentSubscriptionResult {
    SUBSCRIBED, UNSUBSCRIBED
}
