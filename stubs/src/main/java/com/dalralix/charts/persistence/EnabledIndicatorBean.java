// Stand-in for the charts library's enabled indicator record (outside code): an indicator loaded into the charts.
package com.dalralix.charts.persistence;

public class EnabledIndicatorBean {
    private final String name;
    private final String sourceFullFileName;
    private final String binaryFullFileName;

    public EnabledIndicatorBean(String name, String sourceFullFileName, String binaryFullFileName) {
        this.name = name;
        this.sourceFullFileName = sourceFullFileName;
        this.binaryFullFileName = binaryFullFileName;
    }

    public String getSourceFullFileName() {
        return sourceFullFileName;
    }

    public String getBinaryFullFileName() {
        return binaryFullFileName;
    }
}
