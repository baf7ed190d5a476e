// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

import java.util.TimeZone;

/** A time zone that the platform offers for its clock, its charts' day start and its exports. */
public enum JFTimeZone {
    UTC("UTC"),
    LONDON("Europe/London"),
    EET("EET"),
    MOSCOW("Europe/Moscow"),
    NEW_YORK("America/New_York"),
    CHICAGO("America/Chicago"),
    TOKYO("Asia/Tokyo"),
    SYDNEY("Australia/Sydney");

    private final String tzJavaName;

    JFTimeZone(String tzJavaName) {
        this.tzJavaName = tzJavaName;
    }

    /** The zone's ID as java.util.TimeZone knows it. */
    public String getTzJavaName() {
        return tzJavaName;
    }

    /** A fresh TimeZone each call, so that callers may change it freely. */
    public TimeZone getTimeZone() {
        return TimeZone.getTimeZone(tzJavaName);
    }
}
