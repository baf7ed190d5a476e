package com.dalralix.dds2.greed.agent.strategy.bean;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;

/**
 * A strategy kept in the user's remote storage, known by the stored version.
 */
public class JStoreRemoteStrategyBean extends StrategyNewBean {

    private final RemoteVersion remoteVersion;

    public JStoreRemoteStrategyBean(RemoteVersion remoteVersion) {
        this.remoteVersion = remoteVersion;
        setName(remoteVersion.getName());
    }

    public RemoteVersion getRemoteVersion() {
        return remoteVersion;
    }
}
