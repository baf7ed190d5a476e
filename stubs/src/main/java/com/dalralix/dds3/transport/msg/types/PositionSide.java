// Stand-in for the transport message library (outside code): side of a position.
package com.dalralix.dds3.transport.msg.types;

public enum PositionSide {
    LONG, SHORT
}
