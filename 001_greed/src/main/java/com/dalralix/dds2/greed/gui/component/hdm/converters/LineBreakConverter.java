/*
 * Formats line-break elements as text lines: start and end time with milliseconds, OHLC and
 * volume, the rising flag, turnaround and wick prices, and the formed-element count, all separated
 * by the delimiter.
 */
package com.dalralix.dds2.greed.gui.component.hdm.converters;

import com.dalralix.api.ITimedData;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.dds2.greed.gui.component.hdm.HDMDateParser;

import java.text.ParseException;

public class LineBreakConverter extends AbstractExportDataConverter {
    
    public LineBreakConverter(String dateFormat, String dateFormatMillisec, String delimiter, JFTimeZone clientTimeZone) {
        super(dateFormat, dateFormatMillisec, delimiter, clientTimeZone);
    }

    @Override
    public String getHeader() {
        // Header columns follow the same order in which createRow appends the values, and the last
        // title ends the line.
        StringBuilder sb = new StringBuilder("Time (" + clientTimeZone.name() + ")");
        for (String colName : COL_TITLES_FOR_NLINE_BREAK) {
            sb.append(delimiter + colName);
        }
        return sb.toString();
    }

    @Override
    public String createRow(ITimedData data) throws ParseException {
        ILineBreak lineBreakData = (ILineBreak) data;
        StringBuilder b = new StringBuilder();

        // Both times are shifted from UTC into the client zone and printed with milliseconds.
        // Prices go through priceFormat, and the rising flag is printed as "true" or "false".
        b.append(dateFormatMillisec.format(HDMDateParser.convertTimeToDifferentTimeZone(JFTimeZone.UTC, lineBreakData.getTime(), clientTimeZone))).append(delimiter) 
            .append(dateFormatMillisec.format(HDMDateParser.convertTimeToDifferentTimeZone(JFTimeZone.UTC, lineBreakData.getEndTime(), clientTimeZone))).append(delimiter) 
            .append(priceFormat.format(lineBreakData.getOpen())).append(delimiter)
            .append(priceFormat.format(lineBreakData.getHigh())).append(delimiter) 
            .append(priceFormat.format(lineBreakData.getLow())).append(delimiter)
            .append(priceFormat.format(lineBreakData.getClose())).append(delimiter)
            .append(priceFormat.format(lineBreakData.getVolume())).append(delimiter)
            .append(lineBreakData.isRising().toString()).append(delimiter)
            .append(priceFormat.format(lineBreakData.getTurnaroundPrice())).append(delimiter)
            .append(priceFormat.format(lineBreakData.getWickPrice())).append(delimiter)
            .append(lineBreakData.getFormedElementsCount());
        // The formed-element count is the last field and is appended as a plain number before the
        // CRLF.
        b.append("\r\n");
        return b.toString();
    }
}
