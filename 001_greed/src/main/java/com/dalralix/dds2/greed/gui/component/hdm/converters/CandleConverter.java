/*
 * Formats bars as text lines with time, open, high, low, close and volume, separated by the
 * delimiter.
 */
package com.dalralix.dds2.greed.gui.component.hdm.converters;

import com.dalralix.api.IBar;
import com.dalralix.api.ITimedData;
import com.dalralix.api.JFTimeZone;
import com.dalralix.dds2.greed.gui.component.hdm.HDMDateParser;

import java.text.ParseException;

public class CandleConverter extends AbstractExportDataConverter {
    
    public CandleConverter(String dateFormat, String dateFormatMillisec, String delimiter, JFTimeZone clientTimeZone) {
        super(dateFormat, dateFormatMillisec, delimiter, clientTimeZone);
    }

    @Override
    public String getHeader() {
        // With delimiter "," and a zone named UTC, the header is "Time
        // (UTC),Open,High,Low,Close,Volume " followed by CRLF.
        StringBuilder sb = new StringBuilder("Time (" + clientTimeZone.name() + ")");
        for (String colName : COL_TITLES_FOR_CANDLE_DATA) {
            sb.append(delimiter + colName);
        }
        return sb.toString();
    }

    @Override
    public String createRow(ITimedData data) throws ParseException {
        IBar candleData = (IBar) data;
            
        // Uses the date format without milliseconds, unlike the other converters. Any data that is
        // not an IBar fails the cast with ClassCastException.
        return dateFormat.format(HDMDateParser.convertTimeToDifferentTimeZone(JFTimeZone.UTC, candleData.getTime(), clientTimeZone)) + delimiter +
               priceFormat.format(candleData.getOpen()) + delimiter + priceFormat.format(candleData.getHigh()) 
               + delimiter + priceFormat.format(candleData.getLow()) + delimiter + priceFormat.format(candleData.getClose()) + 
               delimiter + priceFormat.format(candleData.getVolume())+"\r\n";
    }
    
    public static void main(String[] args) {
        
    }
}
