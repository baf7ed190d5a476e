package com.dalralix.dds2.greed.agent.strategy.bean;

import com.dalralix.api.IDownloadableStrategy;

/**
 * A visual (block) strategy downloaded from the store; its source may be held in memory.
 */
public class VJFStrategyBean extends StrategyNewBean {

    private long vjfId;
    private long downloadDate;
    private boolean reqFullAccess;
    private IDownloadableStrategy.ComponentType componentType;
    private boolean hasVfs;

    public long getVjfId() {
        return vjfId;
    }

    public void setVjfId(long vjfId) {
        this.vjfId = vjfId;
    }

    public long getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(long downloadDate) {
        this.downloadDate = downloadDate;
    }

    public boolean isReqFullAccess() {
        return reqFullAccess;
    }

    public void setReqFullAccess(boolean reqFullAccess) {
        this.reqFullAccess = reqFullAccess;
    }

    public IDownloadableStrategy.ComponentType getComponentType() {
        return componentType;
    }

    public void setComponentType(IDownloadableStrategy.ComponentType componentType) {
        this.componentType = componentType;
    }

    public boolean hasVfs() {
        return hasVfs;
    }

    public void setHasVfs(boolean hasVfs) {
        this.hasVfs = hasVfs;
    }

    /** A strategy the user built himself, not one of the store's products. */
    public boolean isUserStrategy() {
        return componentType == IDownloadableStrategy.ComponentType.BLOCK_OWN_STRATEGY;
    }

    /** Keeps the downloaded source in memory. */
    public void setSource(byte[] source) {
        setSourceAsBytes(source);
    }
}
