// Stand-in for the trading API of the platform (outside code): formats times for logs.
package com.dalralix.api.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils {

    private DateUtils() {
    }

    /** The time in UTC as yyyy-MM-dd HH:mm:ss.SSS. */
    public static String format(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }
}
