// Stand-in for the transport message library (outside code): asks the server to stop a strategy process.
package com.dalralix.transport.common.msg.strategy;

import com.dalralix.transport.common.msg.ProtocolMessage;

public class StrategyStopRequestMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private String pid;
    private String fileId;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
