// Stand-in for the transport message library (outside code): the answer to a PingRequestMessage.
package com.dalralix.dds4.transport.msg.system;

public class PingResponseMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private String requestId;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
