// Stand-in for the remote strategy server client library (outside code): the members that the platform calls.
package com.dalralix.jss.nofication.bean;

import java.util.Date;

/** The process was stopped. */
public class RemoteStrategyStopBean extends RemoteStrategyProcessBean {
    public RemoteStrategyStopBean(String requestId, Date when, String pid) {
        super(requestId, when, pid);
    }
}
