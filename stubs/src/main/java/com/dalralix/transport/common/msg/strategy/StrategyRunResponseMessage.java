// Stand-in for the transport message library (outside code): the server's answer to a run request: the process that was started.
package com.dalralix.transport.common.msg.strategy;

import com.dalralix.transport.common.msg.ProtocolMessage;

public class StrategyRunResponseMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private StrategyProcessDescriptor strategyProcessDescriptor;

    public StrategyProcessDescriptor getStrategyProcessDescriptor() {
        return strategyProcessDescriptor;
    }

    public void setStrategyProcessDescriptor(StrategyProcessDescriptor strategyProcessDescriptor) {
        this.strategyProcessDescriptor = strategyProcessDescriptor;
    }
}
