// Stand-in for the transport library (outside code): told when a message has left the client's outgoing queue.
package com.dalralix.dds4.transport.common.mina;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

public interface MessageSentListener {
    void messageSent(ProtocolMessage message);
}
