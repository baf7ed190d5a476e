// Stand-in for the transport message library (outside code): asks the server for the content of one news story.
package com.dalralix.dds3.transport.msg.news;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

public class NewsContentRequest extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private String id;
    private NewsSource source;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSource(NewsSource source) {
        this.source = source;
    }
}
