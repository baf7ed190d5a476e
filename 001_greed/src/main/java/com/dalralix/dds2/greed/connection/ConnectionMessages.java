/*
 * Holds fixed user-facing text for connection events as string constants in a nested activity-log
 * group, with no behavior of its own.
 */
package com.dalralix.dds2.greed.connection;

public final class ConnectionMessages {

    /**
     * The messages pair by outcome: a hard kick out has both a kicking-out and a reconnecting
     * variant, and an expired session ticket either throws the user out of the platform or asks
     * for a new ticket.
     */
    public static final class ActivityLogMessages {

        public static final String SERVER_DISCONNECT_REQUEST = "Server disconnect request received. Reconnecting...";
        public static final String SOFT_KICK_OUT_REQUEST = "Disconnected: soft kick out request. Reconnecting...";
        public static final String HARD_KICK_OUT_REQUEST_KICKING_OUT = "Disconnected: hard kick out request. Kicking-out from platform...";
        public static final String HARD_KICK_OUT_REQUEST_RECONNECTING = "Disconnected: hard kick out request. Reconnecting...";
        public static final String THROWING_OUT_OF_PLATFORM = "Session ticket has expired. Throwing out of platform to repeat authentication process.";
        public static final String ASKING_FOR_NEW_TICKET = "Session ticket has expired. Asking for new ticket...";

    }

}
