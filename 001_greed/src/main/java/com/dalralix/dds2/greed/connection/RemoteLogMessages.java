/*
 * Groups remote log message templates by area; the order template takes one positional
 * placeholder.
 */
package com.dalralix.dds2.greed.connection;

public final class RemoteLogMessages {
    public final static class ConnectionRemoteLogMessages {
    }

    public final static class TradeRemoteLogMessages {
        public static final String SENDING_ORDER = "Sending order: {0} ";
    }

}
