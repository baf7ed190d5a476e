package com.dalralix.dds2.greed.gui.settings;

import java.util.List;

/**
 * Told the whole list of files (paths, or the dates of backups) each time it changes.
 */
public interface FileListChangeListener<T> {

    void fileListChanged(List<T> list);
}
