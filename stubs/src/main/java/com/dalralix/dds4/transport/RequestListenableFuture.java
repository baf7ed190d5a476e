// Stand-in for the transport library (outside code): the pending answer of a request, with the request it answers.
package com.dalralix.dds4.transport;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.google.common.util.concurrent.ListenableFuture;

public interface RequestListenableFuture extends ListenableFuture<ProtocolMessage> {
    ProtocolMessage getRequestMessage();
}
