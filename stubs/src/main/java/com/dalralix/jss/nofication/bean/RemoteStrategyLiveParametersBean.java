// Stand-in for the remote strategy server client library (outside code): the members that the platform calls.
package com.dalralix.jss.nofication.bean;

import java.util.Date;

/** The current parameters of the process. */
public class RemoteStrategyLiveParametersBean extends RemoteStrategyProcessBean {
    public RemoteStrategyLiveParametersBean(String requestId, Date when, String pid) {
        super(requestId, when, pid);
    }
}
