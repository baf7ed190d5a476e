package com.dalralix.dds2.greed.remotelog;

/**
 * A message for the remote log service (ALS): its text and kind. Besides the new remote log, it
 * goes to the old (client) log only when it says so. A bean marked "do not send" is not posted.
 */
public class AlsMessageBean {

    private final boolean sendToClientLog;
    private final RemoteLogMessageType messageType;
    private final String message;
    private final boolean doNotSend;

    public AlsMessageBean(boolean sendToClientLog) {
        this(null, null, sendToClientLog, false);
    }

    public AlsMessageBean(RemoteLogMessageType messageType, String message, boolean sendToClientLog, boolean doNotSend) {
        this.messageType = messageType;
        this.message = message;
        this.sendToClientLog = sendToClientLog;
        this.doNotSend = doNotSend;
    }

    public boolean isSendToClientLog() {
        return sendToClientLog;
    }

    public RemoteLogMessageType getMessageType() {
        return messageType;
    }

    public String getMessage() {
        return message;
    }

    public boolean isDoNotSend() {
        return doNotSend;
    }
}
