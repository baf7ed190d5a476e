// Stand-in for the transport message library (outside code): asks the server to change the parameters of a running strategy process.
package com.dalralix.transport.common.msg.strategy;

import com.dalralix.transport.common.msg.ProtocolMessage;

import java.util.Collection;

public class StrategyUpdateRequestMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private String pid;
    private String fileId;
    private Collection<StrategyParameter> parameters;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public Collection<StrategyParameter> getParameters() {
        return parameters;
    }

    public void setParameters(Collection<StrategyParameter> parameters) {
        this.parameters = parameters;
    }
}
