// Stand-in for the transport message library (outside code): tells the server the answers to disclaimers, keyed by disclaimer id.
package com.dalralix.dds3.transport.msg.dfs;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.Map;

public class DisclaimerAcceptRequestMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private Map<Long, Disclaimer> acceptedDisclaimers;

    public Map<Long, Disclaimer> getAcceptedDisclaimers() {
        return acceptedDisclaimers;
    }

    public void setAcceptedDisclaimers(Map<Long, Disclaimer> acceptedDisclaimers) {
        this.acceptedDisclaimers = acceptedDisclaimers;
    }
}
