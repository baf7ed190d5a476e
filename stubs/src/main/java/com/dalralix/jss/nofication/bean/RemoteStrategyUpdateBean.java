// Stand-in for the remote strategy server client library (outside code): the members that the platform calls.
package com.dalralix.jss.nofication.bean;

import java.util.Date;

/** The answer to a parameter update of a process; an error carries the reason. */
public class RemoteStrategyUpdateBean extends RemoteStrategyProcessBean {
    private final String errorMessage;

    public RemoteStrategyUpdateBean(String requestId, Date when, String pid, String errorMessage) {
        super(requestId, when, pid);
        this.errorMessage = errorMessage;
    }

    public boolean isError() {
        return errorMessage != null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
