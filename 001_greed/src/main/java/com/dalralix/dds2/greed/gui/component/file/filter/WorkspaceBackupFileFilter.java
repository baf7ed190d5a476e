/*
 * Accepts workspace backup files and any directory. The description is empty when the no-argument
 * constructor is used.
 */
package com.dalralix.dds2.greed.gui.component.file.filter;

import com.dalralix.util.AbstractFileFilter;

import java.io.File;

/**
 * This is the File filter for Workspace backup files.
 * 
 */
public class WorkspaceBackupFileFilter extends AbstractFileFilter {

    /**
     * Extension.
     */
    public final static String EXTENSION = "backup";

    private final String description;

    public WorkspaceBackupFileFilter() {
        this("");
    }

    public WorkspaceBackupFileFilter(String description) {
        this.description = description;
    }

    @Override
    public boolean accept(File f) {
        // Any occurrence of ".backup" after the first character counts, not just a suffix.
        // "ws.backup.1" passes with index 2, while a file named exactly ".backup" gives index 0
        // and is rejected unless it is a directory.
        return (f != null && (f.getName().lastIndexOf("." + getExtension()) > 0 || f.isDirectory()));
    }

    @Override
    public String getDescription() {
        return description;
    }

    public String getExtension() {
        return EXTENSION;
    }
}
