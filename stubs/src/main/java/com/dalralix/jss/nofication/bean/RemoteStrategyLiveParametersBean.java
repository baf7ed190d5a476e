// Stand-in for the remote strategy server client library (outside code): the members that the platform calls.
package com.dalralix.jss.nofication.bean;

import com.dalralix.transport.common.msg.strategy.StrategyParameter;

import java.util.Collection;
import java.util.Date;

/** The current parameters of the process. */
public class RemoteStrategyLiveParametersBean extends RemoteStrategyProcessBean {
    private final Collection<StrategyParameter> parameters;

    public RemoteStrategyLiveParametersBean(String requestId, Date when, String pid, Collection<StrategyParameter> parameters) {
        super(requestId, when, pid);
        this.parameters = parameters;
    }

    /** The configurable fields of the running instance, by id, with their values. */
    public Collection<StrategyParameter> getParameters() {
        return parameters;
    }
}
