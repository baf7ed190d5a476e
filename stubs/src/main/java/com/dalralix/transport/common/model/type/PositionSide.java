// Stand-in for the transport message library (outside code): side of a position.
package com.dalralix.transport.common.model.type;

public enum PositionSide {
    LONG, SHORT
}
