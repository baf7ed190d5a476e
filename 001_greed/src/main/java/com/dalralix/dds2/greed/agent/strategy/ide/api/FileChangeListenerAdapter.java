package com.dalralix.dds2.greed.agent.strategy.ide.api;

import java.io.File;

/**
 * A file change listener that ignores changes; override what is needed.
 */
public class FileChangeListenerAdapter implements FileChangeListener {

    @Override
    public void fileChanged(File file, FileChangeSettingsBean fileChangeSettingsBean) {
    }
}
