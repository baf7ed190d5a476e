// Stand-in for the remote strategy server client library (outside code): the members that the platform calls.
package com.dalralix.jss.nofication.bean;

import java.util.Date;
import java.util.Map;

/** The user's properties kept by the remote strategy server, pushed when they change. */
public class RemoteUserPropertiesChangeBean extends RemoteBean {
    private final Map<String, String> properties;

    public RemoteUserPropertiesChangeBean(String requestId, Date when, Map<String, String> properties) {
        super(requestId, when);
        this.properties = properties;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
