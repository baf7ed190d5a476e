// Stand-in for the transport message library (outside code): whether an instrument can be traded.
package com.dalralix.dds3.transport.msg.types;

public enum TradabilityState {
    TRADING_ALLOWED, TRADING_RESTRICTED, TRADING_TEMPORARY_BLOCKED, TRADING_BREAK, INSTR_EXPIRED
}
