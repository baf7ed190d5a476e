package com.dalralix.dds2.greed.remotelog;

/**
 * The two remote logs of the platform: the developer log (errors, statistics) and the activity
 * log (what the user did).
 */
public interface IRemoteLog {

    enum RemoteLogState {
        STARTED,
        TERMINATED
    }

    IRemoteDevLog getRemoteDevLog();

    IRemoteActLog getRemoteActLog();
}
