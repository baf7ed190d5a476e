// Stand-in for the transport message library (outside code): news MarketSector; its constants bear the names of the news filter's values, which are converted by name.
package com.dalralix.dds4.transport.msg.types;

public enum MarketSector {
    BASIC_MATERIALS, CONSUMER_GOODS, ENERGY, FINANCIALS, HEALTH_CARE, INDUSTRIALS, TECHNOLOGY, TELECOMMUNICATIONS, UTILITIES
}
