/*
 * Contract for export formatting: one header line of column titles, then one text line per data
 * item.
 */
package com.dalralix.dds2.greed.gui.component.hdm.converters;

import com.dalralix.api.ITimedData;

import java.text.ParseException;

public interface IExportDataConverter {


    public String getHeader();

    public String createRow(ITimedData data) throws ParseException;
}
