/*
 * Formats point-and-figure elements as text lines with start and end time, OHLC, volume and rising
 * flag, separated by the delimiter.
 */
package com.dalralix.dds2.greed.gui.component.hdm.converters;

import com.dalralix.api.ITimedData;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.dds2.greed.gui.component.hdm.HDMDateParser;

import java.text.ParseException;

public class PointAndFigureConverter extends AbstractExportDataConverter {


    public PointAndFigureConverter(String dateFormat, String dateFormatMillisec, String delimiter, JFTimeZone clientTimeZone) {
        super(dateFormat, dateFormatMillisec, delimiter, clientTimeZone);
    }

    @Override
    public String getHeader() {
        // Header columns follow the same order in which createRow appends the values, and the last
        // title ends the line.
        StringBuilder sb = new StringBuilder("Time (" + clientTimeZone.name() + ")");
        for (String colName : COL_TITLES_FOR_POINT_AND_FIGURE_DATA) {
            sb.append(delimiter + colName);
        }
        return sb.toString();
    }

    @Override
    public String createRow(ITimedData data) throws ParseException {
        IPointAndFigure pnfData = (IPointAndFigure) data;
        
        // Both times are shifted from UTC into the client zone and printed with milliseconds.
        // Prices go through priceFormat, and the row ends with "true" or "false" for the
        // direction, then CRLF.
        return  dateFormatMillisec.format(HDMDateParser.convertTimeToDifferentTimeZone(JFTimeZone.UTC, pnfData.getTime(), clientTimeZone)) + delimiter +
                dateFormatMillisec.format(HDMDateParser.convertTimeToDifferentTimeZone(JFTimeZone.UTC, pnfData.getEndTime(), clientTimeZone)) + delimiter +
                priceFormat.format(pnfData.getOpen()) + delimiter + priceFormat.format(pnfData.getHigh())  + delimiter + 
                priceFormat.format(pnfData.getLow()) + delimiter + priceFormat.format((pnfData.getClose())) +  
                delimiter + priceFormat.format((pnfData.getVolume())) + delimiter + Boolean.toString(pnfData.isRising().booleanValue()) +"\r\n";

    }
}
