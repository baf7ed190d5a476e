// Stand-in for the transport message library (outside code): the server's answer to a request that failed, with the reason.
package com.dalralix.transport.common.msg.response;

import com.dalralix.transport.common.msg.ProtocolMessage;

public class ErrorResponseMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private String reason;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
