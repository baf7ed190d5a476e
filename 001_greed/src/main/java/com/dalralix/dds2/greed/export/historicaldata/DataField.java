/*
 * Names the export inputs whose validation results are reported through
 * ExportProcessControlListener.validated.
 */
package com.dalralix.dds2.greed.export.historicaldata;

public enum DataField {
    EXPORT_DIRECTORY,
    INSTRUMENTS_TABLE_CEll,
    EXPORT_DATE_FROM,
    EXPORT_DATE_TO,
    EXPORT_PERIOD_TYPE,
    EXPORT_PERIOD,
    EXPORT_OFFERSIDE;
}
