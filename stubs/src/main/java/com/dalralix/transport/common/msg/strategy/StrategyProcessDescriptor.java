// Stand-in for the transport message library (outside code): a strategy process running on the server, known by its process id.
package com.dalralix.transport.common.msg.strategy;

import java.io.Serializable;

public class StrategyProcessDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;

    private String pid;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
