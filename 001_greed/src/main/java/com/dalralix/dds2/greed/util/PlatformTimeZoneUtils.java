package com.dalralix.dds2.greed.util;

import com.dalralix.api.JFTimeZone;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Names of the platform time zones as the menus and the status bar show them, with the offset
 * that holds now.
 */
public final class PlatformTimeZoneUtils {

    private PlatformTimeZoneUtils() {
    }

    /** For example "(UTC+09:00) Asia/Tokyo". */
    public static String getTimeZoneName(JFTimeZone jfTimeZone) {
        return "(" + getOffset(jfTimeZone.getTimeZone()) + ") " + jfTimeZone.getTzJavaName();
    }

    /** The zone's abbreviation now, for example "JST" or "BST". */
    public static String getShortTimeZoneName(JFTimeZone jfTimeZone) {
        TimeZone zone = jfTimeZone.getTimeZone();
        return zone.getDisplayName(zone.inDaylightTime(new Date()), TimeZone.SHORT, Locale.ENGLISH);
    }

    /** For example "UTC+09:00 Japan Standard Time". */
    public static String getShortDescription(JFTimeZone jfTimeZone) {
        TimeZone zone = jfTimeZone.getTimeZone();
        return getOffset(zone) + " " + zone.getDisplayName(zone.inDaylightTime(new Date()), TimeZone.LONG, Locale.ENGLISH);
    }

    private static String getOffset(TimeZone zone) {
        int minutes = zone.getOffset(System.currentTimeMillis()) / 60_000;
        char sign = minutes < 0 ? '-' : '+';
        minutes = Math.abs(minutes);
        return String.format("UTC%c%02d:%02d", sign, minutes / 60, minutes % 60);
    }
}
