// Stand-in for the remote strategy server client library (outside code): the members that the platform calls.
package com.dalralix.jss.nofication.bean;

import java.util.Date;

/** What every notice of the remote strategy server carries: the request it answers (null when pushed) and when. */
public abstract class RemoteBean {
    private final String requestId;
    private final Date when;

    protected RemoteBean(String requestId, Date when) {
        this.requestId = requestId;
        this.when = when;
    }

    public String getRequestId() {
        return requestId;
    }

    public Date getWhen() {
        return when;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[request " + requestId + ", " + when + "]";
    }
}
