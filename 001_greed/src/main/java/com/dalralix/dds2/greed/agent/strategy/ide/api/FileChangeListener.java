package com.dalralix.dds2.greed.agent.strategy.ide.api;

import java.io.File;

/**
 * Told when an editor saves its text to another file than before.
 */
public interface FileChangeListener {

    void fileChanged(File file, FileChangeSettingsBean fileChangeSettingsBean);
}
