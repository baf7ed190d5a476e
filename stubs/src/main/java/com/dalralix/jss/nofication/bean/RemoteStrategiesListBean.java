// Stand-in for the remote strategy server client library (outside code): the members that the platform calls.
package com.dalralix.jss.nofication.bean;

import com.dalralix.transport.common.msg.strategy.StrategyProcessDescriptor;

import java.util.Date;
import java.util.List;

/** The processes running on the remote strategy server. */
public class RemoteStrategiesListBean extends RemoteBean {
    private final List<StrategyProcessDescriptor> strategyProcessDescriptors;

    public RemoteStrategiesListBean(String requestId, Date when, List<StrategyProcessDescriptor> strategyProcessDescriptors) {
        super(requestId, when);
        this.strategyProcessDescriptors = strategyProcessDescriptors;
    }

    public List<StrategyProcessDescriptor> getStrategyProcessDescriptors() {
        return strategyProcessDescriptors;
    }
}
