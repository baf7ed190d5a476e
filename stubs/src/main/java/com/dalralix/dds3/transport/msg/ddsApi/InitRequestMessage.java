// Stand-in for the transport message library (outside code): asks the server to send the account again (as one packed message when sendPacked).
package com.dalralix.dds3.transport.msg.ddsApi;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

public class InitRequestMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private boolean sendPacked;

    public boolean isSendPacked() {
        return sendPacked;
    }

    public void setSendPacked(boolean sendPacked) {
        this.sendPacked = sendPacked;
    }
}
