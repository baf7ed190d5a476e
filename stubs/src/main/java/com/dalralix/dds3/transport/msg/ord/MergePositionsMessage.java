// Stand-in for the transport message library (outside code): asks the server to merge positions.
package com.dalralix.dds3.transport.msg.ord;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.ArrayList;
import java.util.List;

public class MergePositionsMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private String externalSysId;
    private List<String> positionList = new ArrayList<>();

    public String getExternalSysId() {
        return externalSysId;
    }

    public List<String> getPositionList() {
        return positionList;
    }
}
