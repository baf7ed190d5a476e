// Stand-in for the transport message library (outside code): whether an instrument can be traded now.
package com.dalralix.dds3.transport.msg.feeder;

import com.dalralix.dds3.transport.msg.types.TradabilityState;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

public class InstrumentStatusUpdateMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private String instrument;
    private TradabilityState state;

    public String getInstrument() {
        return instrument;
    }

    public void setInstrument(String instrument) {
        this.instrument = instrument;
    }

    public TradabilityState getState() {
        return state;
    }

    public void setState(TradabilityState state) {
        this.state = state;
    }
}
