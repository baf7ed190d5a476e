/*
 * Formats Kagi elements as text lines: start and end time with milliseconds, yin and yang spans as
 * interval strings, the rising flag, turnaround price, OHLC, volume and formed-element count. The
 * two span helpers decide bracket styles from both spans and the direction.
 */
package com.dalralix.dds2.greed.gui.component.hdm.converters;

import com.dalralix.api.ITimedData;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.feed.IKagi;
import com.dalralix.dds2.greed.gui.component.hdm.HDMDateParser;

import java.text.ParseException;

public class KagiConverter extends AbstractExportDataConverter {
    
    public KagiConverter(String dateFormat, String dateFormatMillisec, String delimiter, JFTimeZone clientTimeZone) {
        super(dateFormat, dateFormatMillisec, delimiter, clientTimeZone);
    }

    @Override
    public String getHeader() {
        // Header columns follow the same order in which createRow appends the values.
        StringBuilder sb = new StringBuilder("Time (" + clientTimeZone.name() + ")");
        for (String colName : COL_TITLES_FOR_KAGI) {
            sb.append(delimiter + colName);
        }
        return sb.toString();
    }

    @Override
    public String createRow(ITimedData data) throws ParseException {
        IKagi kagiData = (IKagi) data;
        
        StringBuilder b = new StringBuilder();
        
        // Start and end times both go through the zone shift and the millisecond format.
        b.append(dateFormatMillisec.format(HDMDateParser.convertTimeToDifferentTimeZone(JFTimeZone.UTC, kagiData.getTime(), this.clientTimeZone))).append(delimiter) 
            .append(dateFormatMillisec.format(HDMDateParser.convertTimeToDifferentTimeZone(JFTimeZone.UTC, kagiData.getEndTime(), this.clientTimeZone))).append(delimiter) 
            .append(getYinSpanString(kagiData.getYinSpan(), kagiData.getYangSpan(), kagiData.isRising())).append(delimiter)
            .append(getYangSpanString(kagiData.getYinSpan(), kagiData.getYangSpan(), kagiData.isRising())).append(delimiter)
            .append(String.valueOf(kagiData.isRising())).append(delimiter)
            .append(priceFormat.format(kagiData.getTurnaroundPrice())).append(delimiter)
            .append(priceFormat.format(kagiData.getOpen())).append(delimiter) 
            .append(priceFormat.format(kagiData.getHigh())).append(delimiter)
            .append(priceFormat.format(kagiData.getLow())).append(delimiter)
            .append(priceFormat.format(kagiData.getClose())).append(delimiter)
            .append(priceFormat.format(kagiData.getVolume())).append(delimiter)
            .append(kagiData.getFormedElementsCount());
        b.append("\r\n");
        return b.toString();
    }
    
    /**
     * Gives "NA" with no yin span. Otherwise the span opens with "[" and closes with ")" only when
     * rising is false and a yang span exists, else with "]". Example: yin {1.1, 1.2}, yang
     * present, falling gives "[1.1|1.2)".
     */
    private String getYinSpanString(double[] yinSpan, double[] yangSpan, Boolean rising) {
        StringBuilder sb = new StringBuilder();
        if (yinSpan != null) {
            // Span ends use Double's own string form, not priceFormat. The array must hold at
            // least two values.
            sb.append("[" + yinSpan[0] + "|" + yinSpan[1]);
            if (rising != null && !rising) {
                if (yangSpan == null) {
                    sb.append("]");
                } else {
                    sb.append(")");
                }
            } else {
                sb.append("]");
            }
        } else {
            sb.append("NA");
        }
        return sb.toString();
    }

    /**
     * Gives "NA" with no yang span. Otherwise the span opens with "(" only when rising is true and
     * a yin span also exists, else with "[", and always closes with "]". Example: yang {1.2, 1.3},
     * yin present, rising gives "(1.2|1.3]".
     */
    private String getYangSpanString(double[] yinSpan, double[] yangSpan, Boolean rising) {
        StringBuilder sb = new StringBuilder();
        if (yangSpan != null) {
            if (rising != null && rising) {
                if (yinSpan == null) {
                    sb.append("[");
                } else {
                    sb.append("(");
                }    
            } else {
                sb.append("[");
            }
            sb.append(yangSpan[0] + "|" + yangSpan[1] + "]");
        } else {
            sb.append("NA");
        }
        return sb.toString();
    }

}
