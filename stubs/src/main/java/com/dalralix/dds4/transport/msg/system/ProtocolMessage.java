// Stand-in for the transport message library (outside code): base of the platform's messages (a transport message).
package com.dalralix.dds4.transport.msg.system;

public abstract class ProtocolMessage extends com.dalralix.transport.common.msg.ProtocolMessage {
    private static final long serialVersionUID = 1L;
}
