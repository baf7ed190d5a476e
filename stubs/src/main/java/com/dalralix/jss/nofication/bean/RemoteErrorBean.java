// Stand-in for the remote strategy server client library (outside code): the members that the platform calls.
package com.dalralix.jss.nofication.bean;

import java.util.Date;

/** A request to the remote strategy server failed, with the server's reason. */
public abstract class RemoteErrorBean extends RemoteBean {
    private final String errorMessage;

    protected RemoteErrorBean(String requestId, Date when, String errorMessage) {
        super(requestId, when);
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return super.toString() + ": " + errorMessage;
    }
}
