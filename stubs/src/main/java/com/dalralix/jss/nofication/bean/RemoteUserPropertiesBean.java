// Stand-in for the remote strategy server client library (outside code): the members that the platform calls.
package com.dalralix.jss.nofication.bean;

import java.util.Date;
import java.util.Map;

/** The answer to a request for the user's properties; an error carries the reason and no properties. */
public class RemoteUserPropertiesBean extends RemoteUserPropertiesChangeBean {
    private final String errorMessage;

    public RemoteUserPropertiesBean(String requestId, Date when, Map<String, String> properties, String errorMessage) {
        super(requestId, when, properties);
        this.errorMessage = errorMessage;
    }

    public boolean isError() {
        return errorMessage != null;
    }

    @Override
    public String toString() {
        return super.toString() + (errorMessage == null ? " " + getProperties() : ": " + errorMessage);
    }
}
