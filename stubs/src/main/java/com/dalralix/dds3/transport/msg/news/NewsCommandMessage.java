// Stand-in for the transport message library (outside code): a command on a news item already sent, such as its deletion.
package com.dalralix.dds3.transport.msg.news;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

public class NewsCommandMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private CommandType action;
    private String entityId;

    public CommandType getAction() {
        return action;
    }

    public String getEntityId() {
        return entityId;
    }
}
