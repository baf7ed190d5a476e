package com.dalralix.dds2.greed.agent.strategy.ide.api;

/**
 * What a file change means: the file of a new strategy saved for the first time, or an existing
 * file saved under another name.
 */
public class FileChangeSettingsBean {

    private final boolean newStrategy;

    public FileChangeSettingsBean(boolean newStrategy) {
        this.newStrategy = newStrategy;
    }

    public boolean isNewStrategy() {
        return newStrategy;
    }
}
