// Stand-in for the remote strategy server client library (outside code): the members that the platform calls.
package com.dalralix.jss.nofication.bean;

import java.util.Date;

/** The strategy was started as the process. */
public class RemoteStrategyRunBean extends RemoteStrategyProcessBean {
    public RemoteStrategyRunBean(String requestId, Date when, String pid) {
        super(requestId, when, pid);
    }
}
