// Stand-in for the transport message library (outside code): news EventCategory; its constants bear the names of the news filter's values, which are converted by name.
package com.dalralix.dds4.transport.msg.types;

public enum EventCategory {
    CENTRAL_BANKS, EMPLOYMENT, INFLATION, GROWTH, TRADE, HOUSING, CONSUMPTION, SENTIMENT
}
