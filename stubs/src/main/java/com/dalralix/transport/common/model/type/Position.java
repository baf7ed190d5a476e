// Stand-in for the transport message library (outside code): an open position as the server reports it.
package com.dalralix.transport.common.model.type;

import com.dalralix.dds3.transport.msg.types.PositionSide;

import java.io.Serializable;

public class Position implements Serializable {
    private static final long serialVersionUID = 1L;

    private String positionId;
    private String instrument;
    private PositionSide positionSide;
    private boolean disabled;

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public String getInstrument() {
        return instrument;
    }

    public void setInstrument(String instrument) {
        this.instrument = instrument;
    }

    public PositionSide getPositionSide() {
        return positionSide;
    }

    public void setPositionSide(PositionSide positionSide) {
        this.positionSide = positionSide;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
