/*
 * A plain holder for the settings picked in the export dialog. Its four fields are set
 * independently, and this class applies no checks or defaults of its own.
 */
package com.dalralix.dds2.greed.gui.component.hdm;

import com.dalralix.dds2.greed.export.historicaldata.ExportFormat;

/**
 * The export settings chosen in ExportSettingsDialog; a null value means the default.
 */
public class ExportSettingsResult {

    private String exportDirectory;
    private String dateFormat;
    private String delimiter;
    /**
     * In ExportJob, any export format other than HST, null included, produces CSV output.
     */
    private ExportFormat exportFormat;

    public String getExportDirectory() {
        return exportDirectory;
    }

    public void setExportDirectory(String exportDirectory) {
        this.exportDirectory = exportDirectory;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public ExportFormat getExportFormat() {
        return exportFormat;
    }

    public void setExportFormat(ExportFormat exportFormat) {
        this.exportFormat = exportFormat;
    }
}
