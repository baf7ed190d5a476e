package com.dalralix.dds2.greed.gui.component.tree;

import com.dalralix.api.impl.StrategyWrapper;

/**
 * A strategy kept on the strategy server and known by its file id there; it is run from that id, not from a local
 * file.
 */
public class RemoteStrategyWrapper extends StrategyWrapper {

    /** Who may use the remote strategy: only PRIVATE and PUBLIC ones may also run locally. */
    public enum StrategyType {
        PRIVATE, PUBLIC, REMOTE_ONLY
    }

    private final String remoteStrategyId;
    private final StrategyType strategyType;
    private final boolean annotated;

    public RemoteStrategyWrapper(String remoteStrategyId, StrategyType strategyType, boolean annotated) {
        this.remoteStrategyId = remoteStrategyId;
        this.strategyType = strategyType;
        this.annotated = annotated;
    }

    public String getRemoteStrategyId() {
        return remoteStrategyId;
    }

    public StrategyType getStrategyType() {
        return strategyType;
    }

    /** True when the strategy declares its parameters by annotation; they are downloaded before a run. */
    public boolean isAnnotated() {
        return annotated;
    }

    @Override
    public boolean isRemote() {
        return true;
    }
}
