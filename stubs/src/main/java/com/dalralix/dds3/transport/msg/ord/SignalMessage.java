// Stand-in for the transport message library (outside code): a signal from a strategy, passed on to the server.
package com.dalralix.dds3.transport.msg.ord;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

public class SignalMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;
}
