// Stand-in for the transport message library (outside code): side of the market.
package com.dalralix.dds3.transport.msg.types;

public enum OfferSide {
    BID, ASK
}
