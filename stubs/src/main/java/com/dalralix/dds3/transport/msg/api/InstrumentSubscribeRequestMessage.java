// Stand-in for the transport message library (outside code): asks the server to start or stop the quotes of instruments (full depth on request).
package com.dalralix.dds3.transport.msg.api;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.LinkedHashSet;
import java.util.Set;

public class InstrumentSubscribeRequestMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private Set<String> instruments = new LinkedHashSet<>();
    private boolean subscribe = true;
    private boolean fullDepth;

    public Set<String> getInstruments() {
        return instruments;
    }

    public void setInstruments(Set<String> instruments) {
        this.instruments = instruments;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public boolean isFullDepth() {
        return fullDepth;
    }

    public void setFullDepth(boolean fullDepth) {
        this.fullDepth = fullDepth;
    }
}
