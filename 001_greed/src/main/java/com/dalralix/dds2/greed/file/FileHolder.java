package com.dalralix.dds2.greed.file;

import java.io.File;

/**
 * A file handed to the platform to open (dropped on it or named at its start).
 */
public class FileHolder {

    private final File file;

    public FileHolder(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
