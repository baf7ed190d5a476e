/*
 * Formats each tick as one CSV line: the time shifted from UTC to the client zone in the
 * millisecond format, then ask, bid, ask volume and bid volume, ending in CRLF. getHeader titles
 * the columns from the base class's tick titles.
 */
package com.dalralix.dds2.greed.gui.component.hdm.converters;

import com.dalralix.api.ITick;
import com.dalralix.api.ITimedData;
import com.dalralix.api.JFTimeZone;
import com.dalralix.dds2.greed.gui.component.hdm.HDMDateParser;

import java.text.ParseException;

public class TickConverter extends AbstractExportDataConverter {

    public TickConverter(String dateFormat, String dateFormatMillisec, String delimiter, JFTimeZone clientTimeZone) {
        super(dateFormat, dateFormatMillisec, delimiter, clientTimeZone);
    }

    @Override
    public String getHeader() {
        StringBuilder sb = new StringBuilder("Time (" + clientTimeZone.name() + ")");
        for (String colName : COL_TITLES_FOR_TICK_DATA) {
            sb.append(delimiter + colName);
        }
        return sb.toString();
    }

    @Override
    public String createRow(ITimedData data) throws ParseException {
        // A non-tick item fails here with ClassCastException.
        ITick tick = (ITick) data;
        // The value order must match COL_TITLES_FOR_TICK_DATA used in getHeader, or the columns
        // are mislabelled.
        return dateFormatMillisec.format(HDMDateParser.convertTimeToDifferentTimeZone(JFTimeZone.UTC, tick.getTime(), clientTimeZone)) + delimiter
               + priceFormat.format(tick.getAsk()) + delimiter + priceFormat.format(tick.getBid()) + delimiter
               + priceFormat.format(tick.getAskVolume()) + delimiter + priceFormat.format(tick.getBidVolume()) + "\r\n";
    }
}
