/*
 * Lists the file formats an export can produce; getCaption and toString both return the same text,
 * "CSV" or "HST".
 */
package com.dalralix.dds2.greed.export.historicaldata;

public enum ExportFormat {

    CSV("CSV"),
    HST("HST");

    private String format;

    ExportFormat(String f) {
        this.format = f;
    }

    public String getCaption() {
        return format;
    }

    public String toString() {
        return format;
    }
}
