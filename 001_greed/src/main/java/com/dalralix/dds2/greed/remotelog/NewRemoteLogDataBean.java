package com.dalralix.dds2.greed.remotelog;

import com.dalralix.json.JSONObject;

/**
 * One message waiting to be sent to the remote log server. The sequence number and the platform
 * type are already in the JSON object (MESSAGE_ID, platform_type).
 */
public class NewRemoteLogDataBean {

    private final JSONObject jsonObject;
    private final String messageId;
    private final boolean serverTime;

    public NewRemoteLogDataBean(long sequenceNumber, JSONObject jsonObject, String platformType, String messageId, boolean serverTime) {
        this.jsonObject = jsonObject;
        this.messageId = messageId;
        this.serverTime = serverTime;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public String getMessageId() {
        return messageId;
    }

    /** Whether PLATFORM_TIMESTAMP is the server's time rather than the local clock. */
    public boolean isServerTime() {
        return serverTime;
    }
}
