// Stand-in for the charts library's custom indicator record (outside code): a user indicator's source and binary.
package com.dalralix.charts.persistence;

import java.io.File;

public class CustomIndicatorBean {
    private final int id;
    private final File sourceFile;
    private final File binaryFile;

    public CustomIndicatorBean(int id, File sourceFile, File binaryFile) {
        this.id = id;
        this.sourceFile = sourceFile;
        this.binaryFile = binaryFile;
    }

    public int getId() {
        return id;
    }

    public String getSourceFullFileName() {
        return sourceFile == null ? null : sourceFile.getAbsolutePath();
    }

    public String getBinaryFullFileName() {
        return binaryFile == null ? null : binaryFile.getAbsolutePath();
    }
}
