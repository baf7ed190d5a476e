package com.dalralix.dds2.greed.remotelog;

/**
 * Kind of an activity log message, as the server files it (sent as MESSAGE_TYPE).
 */
public enum RemoteLogMessageType {
    CONNECTION,
    WARNING_NO_RESPONSE,
    /** Ping, transport session and transport queue figures. */
    STATISTICS
}
