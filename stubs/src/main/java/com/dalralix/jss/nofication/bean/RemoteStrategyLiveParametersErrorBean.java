// Stand-in for the remote strategy server client library (outside code): the members that the platform calls.
package com.dalralix.jss.nofication.bean;

import java.util.Date;

public class RemoteStrategyLiveParametersErrorBean extends RemoteErrorBean {
    public RemoteStrategyLiveParametersErrorBean(String requestId, Date when, String errorMessage) {
        super(requestId, when, errorMessage);
    }
}
