package com.dalralix.dds2.greed.remotelog;

/**
 * A message for the remote log service (ALS). Besides the new remote log, it goes to the old
 * (client) log only when it says so.
 */
public class AlsMessageBean {

    private final boolean sendToClientLog;

    public AlsMessageBean(boolean sendToClientLog) {
        this.sendToClientLog = sendToClientLog;
    }

    public boolean isSendToClientLog() {
        return sendToClientLog;
    }
}
