/*
 * Shared base for converters that turn timed market data into delimited text lines. The
 * constructor builds two date formats (plain and with milliseconds) and a price format, all for
 * the subclasses' getHeader and createRow.
 */
package com.dalralix.dds2.greed.gui.component.hdm.converters;

import com.dalralix.api.JFTimeZone;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public abstract class AbstractExportDataConverter implements IExportDataConverter {
    
    /**
     * The last title of each array ends with CRLF, so a header built from it ends its own line,
     * just as each row does.
     */
    protected static final String[] COL_TITLES_FOR_TICK_DATA = new String[]{"Ask", "Bid", "AskVolume", "BidVolume\r\n"};
    protected static final String[] COL_TITLES_FOR_CANDLE_DATA = new String[]{"Open", "High", "Low", "Close", "Volume \r\n"};
    protected static final String[] COL_TITLES_FOR_BAR_DATA = new String[]{"EndTime", "Open", "High", "Low", "Close", "Volume \r\n"};
    protected static final String[] COL_TITLES_FOR_POINT_AND_FIGURE_DATA = new String[]{"EndTime", "Open", "High", "Low", "Close", "Volume", "IsRising \r\n"};
    protected static final String[] COL_TITLES_FOR_NLINE_BREAK = new String[]{"EndTime", "Open", "High", "Low", "Close", "Volume", "IsRising", "TurnaroundPrice", "WickPrice", "FormedElementsCount \r\n"};
    protected static final String[] COL_TITLES_FOR_KAGI = new String[]{"EndTime", "YinSpan", "YangSpan", "IsRising", "TurnaroundPrice", "Open", "High", "Low", "Close", "Volume", "FormedElementsCount \r\n"};


	protected SimpleDateFormat dateFormat;
	protected SimpleDateFormat dateFormatMillisec;
	protected DecimalFormat priceFormat;

    protected final String delimiter;
    protected JFTimeZone clientTimeZone;

    public AbstractExportDataConverter(String dateFormat, String dateFormatMillisec, String delimiter, JFTimeZone clientTimeZone) {
        // Both formatters are fixed to UTC, so the time already shifted by HDMDateParser is
        // printed with no further zone offset.
        this.dateFormat         = new SimpleDateFormat(dateFormat);
        this.dateFormatMillisec = new SimpleDateFormat(dateFormatMillisec);
        this.dateFormat.setTimeZone(JFTimeZone.UTC.getTimeZone());
        this.dateFormatMillisec.setTimeZone(JFTimeZone.UTC.getTimeZone());
        // Prints at most five fraction digits and drops trailing zeros: 1.234560 gives "1.23456",
        // 1.5 gives "1.5", and 2.0 gives "2".
        this.priceFormat        = new DecimalFormat("0.#####");
        this.delimiter = delimiter;
        this.clientTimeZone = clientTimeZone;
    }
}
