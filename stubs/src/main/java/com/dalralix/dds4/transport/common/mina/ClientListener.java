// Stand-in for the transport library (outside code): told of the server's pushes, of authorization and of disconnection.
package com.dalralix.dds4.transport.common.mina;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

public interface ClientListener {
    /** A message that the server sent on its own (not the answer of a request). */
    void feedbackMessageReceived(ITransportClient client, ProtocolMessage message);

    /** The session is open and signed in. */
    void authorized(ITransportClient client);

    /** The session is closed; cause is null when the client closed it itself. */
    void disconnected(ITransportClient client, Throwable cause);
}
