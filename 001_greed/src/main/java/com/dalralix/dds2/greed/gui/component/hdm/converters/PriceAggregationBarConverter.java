/*
 * Turns each price aggregation bar into one delimited CSV line. The line holds the bar's start and
 * end times, shifted from UTC to the client zone and written in the millisecond format, then open,
 * high, low, close and volume through the shared price format, ending in CRLF. getHeader builds
 * the matching first line from the base class's bar column titles.
 */
package com.dalralix.dds2.greed.gui.component.hdm.converters;

import com.dalralix.api.ITimedData;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.dds2.greed.gui.component.hdm.HDMDateParser;

import java.text.ParseException;

/**
 * Rows of tick bars, range bars and renko bricks: start and end time, then prices and volume.
 */
public class PriceAggregationBarConverter extends AbstractExportDataConverter {

    public PriceAggregationBarConverter(String dateFormat, String dateFormatMillisec, String delimiter, JFTimeZone clientTimeZone) {
        super(dateFormat, dateFormatMillisec, delimiter, clientTimeZone);
    }

    @Override
    public String getHeader() {
        StringBuilder sb = new StringBuilder("Time (" + clientTimeZone.name() + ")");
        for (String colName : COL_TITLES_FOR_BAR_DATA) {
            // The delimiter goes before each title, so the header has none trailing.
            sb.append(delimiter + colName);
        }
        return sb.toString();
    }

    @Override
    public String createRow(ITimedData data) throws ParseException {
        // Any other data type fails here with ClassCastException.
        IPriceAggregationBar bar = (IPriceAggregationBar) data;
        // Both times pass through the same zone shift, so the start and end stay comparable within
        // the row.
        return dateFormatMillisec.format(HDMDateParser.convertTimeToDifferentTimeZone(JFTimeZone.UTC, bar.getTime(), clientTimeZone)) + delimiter
               + dateFormatMillisec.format(HDMDateParser.convertTimeToDifferentTimeZone(JFTimeZone.UTC, bar.getEndTime(), clientTimeZone)) + delimiter
               + priceFormat.format(bar.getOpen()) + delimiter + priceFormat.format(bar.getHigh()) + delimiter
               + priceFormat.format(bar.getLow()) + delimiter + priceFormat.format(bar.getClose()) + delimiter
               + priceFormat.format(bar.getVolume()) + "\r\n";
    }
}
