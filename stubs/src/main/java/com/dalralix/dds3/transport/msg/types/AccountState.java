// Stand-in for the transport message library (outside code): state of a trading account.
package com.dalralix.dds3.transport.msg.types;

public enum AccountState {
    OK, BLOCKED, DISABLED
}
