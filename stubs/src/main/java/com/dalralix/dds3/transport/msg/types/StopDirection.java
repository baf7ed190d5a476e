// Stand-in for the transport message library (outside code): the stop condition of an order: which side of the market crosses the stop price, and how.
package com.dalralix.dds3.transport.msg.types;

public enum StopDirection {
    GREATER_BID, GREATER_ASK, LESS_BID, LESS_ASK
}
