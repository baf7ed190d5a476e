/*
 * Mutable holder for one export request: the feeds to export, output directory, date range, date
 * and delimiter formats, file format, interval and client time zone. Setters store values as
 * given, except setDelimiter, which replaces a missing delimiter; nothing else is checked here.
 */
package com.dalralix.dds2.greed.export.historicaldata;

import com.dalralix.api.JFTimeZone;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.dds2.greed.gui.component.hdm.IntervalDescriptorEnum;

import java.util.List;

public class ExportDataParameters {

    /**
     * The list reference is stored and returned as is, so later changes made through either
     * reference show in both places.
     */
    private List<IFeedDescriptor> feedDescriptors;
    private String outputDirectory;
    private String dateFormatMillisec;
    private String dateFormat;
    private String delimiter;
    /**
     * Long.MIN_VALUE marks a bound that has not been set yet; because the type is boxed, the
     * setters can also store null.
     */
    private Long dateFrom = Long.MIN_VALUE;
    private Long dateTo = Long.MIN_VALUE;
    private ExportFormat exportFormat;
    private IntervalDescriptorEnum intervalDescriptor;
    private JFTimeZone clientZone;

    public List<IFeedDescriptor> getFeedDescriptors() {
        return feedDescriptors;
    }

    public void setFeedDescriptors(List<IFeedDescriptor> feedDescriptors) {
        this.feedDescriptors = feedDescriptors;
    }

    public String getOutputDirectory() {
        return outputDirectory;
    }

    public void setOutputDirectory(String outputDirectory) {
        this.outputDirectory = outputDirectory;
    }

    public String getDateFormatMillisec() {
        return this.dateFormatMillisec;
    }

    public void setDateFormatMillisec(String dateFormatMillisec) {
        this.dateFormatMillisec = dateFormatMillisec;
    }

    public String getDelimiter() {
        return this.delimiter;
    }

    public void setDelimiter(String delimiter) {
        // A null or empty delimiter becomes a single space, so getDelimiter cannot return null or
        // empty once this setter has run: setDelimiter("") stores " ", while setDelimiter(";")
        // keeps ";".
        if (delimiter == null || delimiter.length() == 0) {
            this.delimiter = " ";
        } else {
            this.delimiter = delimiter;
        }
    }

    public Long getDateFrom() {
        return this.dateFrom;
    }

    public void setDateFrom(Long from) {
        this.dateFrom = from;
    }

    public Long getDateTo() {
        return this.dateTo;
    }

    public void setDateTo(Long to) {
        this.dateTo = to;
    }

    public ExportFormat getExportFormat() {
        return exportFormat;
    }

    public void setExportFormat(ExportFormat exportFormat) {
        this.exportFormat = exportFormat;
    }

    public IntervalDescriptorEnum getIntervalDescriptor() {
        return intervalDescriptor;
    }

    public void setIntervalDescriptor(IntervalDescriptorEnum intervalDescriptor) {
        this.intervalDescriptor = intervalDescriptor;
    }

    public JFTimeZone getClientZone() {
        return clientZone;
    }

    public void setClientZone(JFTimeZone clientZone) {
        this.clientZone = clientZone;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }
}
