package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.remotelog.RemoteLog;

/**
 * The activity log of the old remote log service (the client trade log): the same messages as
 * {@link NewRemoteActLog}, posted to the old address kept by {@link RemoteLog}.
 */
public class OldRemoteActLog extends NewRemoteActLog {

    public OldRemoteActLog(int rate) {
        super(rate);
    }

    @Override
    protected String getServiceUrl() {
        return RemoteLog.getOldServiceUrl();
    }
}
