// Stand-in for the remote strategy server client library (outside code): the members that the platform calls.
package com.dalralix.jss.nofication.bean;

import java.util.Date;

/** A notice about one process on the remote strategy server. */
public abstract class RemoteStrategyProcessBean extends RemoteBean {
    private final String pid;

    protected RemoteStrategyProcessBean(String requestId, Date when, String pid) {
        super(requestId, when);
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }
}
