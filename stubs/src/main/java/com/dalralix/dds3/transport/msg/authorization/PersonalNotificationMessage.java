// Stand-in for the transport message library (outside code): a text notice for this user, shown for ttl.
package com.dalralix.dds3.transport.msg.authorization;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

public class PersonalNotificationMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private String text;
    private Long ttl;

    public String getText() {
        return text;
    }

    public Long getTtl() {
        return ttl;
    }
}
