// Stand-in for the transport message library (outside code): a notice for this user as zipped HTML, shown for ttl.
package com.dalralix.dds3.transport.msg.api;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

public class PersonalHtmlNotificationMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private byte[] message;
    private Long ttl;

    public byte[] getMessage() {
        return message;
    }

    public Long getTtl() {
        return ttl;
    }
}
