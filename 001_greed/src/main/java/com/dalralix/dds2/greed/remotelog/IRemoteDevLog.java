package com.dalralix.dds2.greed.remotelog;

/**
 * The developer log: errors, freezes and statistics of the platform, sent to the remote log
 * server.
 */
public interface IRemoteDevLog {

    /** Kind of a message, as the server files it. */
    enum RemoteLogMessageType {
        PLAIN_MESSAGE("PLAIN"),
        STACK_TRACE("STACK_TRACE"),
        STATISTICS("STATISTICS"),
        UI_STATISTICS_FREEZE("UI_STATISTICS_FREEZE"),
        TICKS_STATISTICS("TICKS_STATISTICS"),
        UI_FREEZES("UI_FREEZES"),
        DEADLOCK("DEADLOCK");

        private final String remoteLogMessageType;

        RemoteLogMessageType(String remoteLogMessageType) {
            this.remoteLogMessageType = remoteLogMessageType;
        }

        public String getRemoteLogMessageType() {
            return remoteLogMessageType;
        }
    }

    enum RemoteLogMessageLevel {
        INFO_MESSAGE("INFO"),
        WARNING_MESSAGE("WARNING"),
        ERROR_MESSAGE("ERROR"),
        FATAL_MESSAGE("FATAL");

        private final String messageType;

        RemoteLogMessageLevel(String messageType) {
            this.messageType = messageType;
        }

        public String getMessageType() {
            return messageType;
        }
    }

    void addMessage(RemoteLogMessageType remoteLogMessageType, RemoteLogMessageLevel remoteLogMessageLevel, String message);

    /** The address that messages are posted to. */
    void setServiceUrl(String serviceUrl);

    void startSendingThread();
}
