package com.dalralix.dds2.greed.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Trace log of the time an order takes from the click to its submission on the event thread.
 * Active only while this logger's debug level is on. Callers fill the thread's STRING_BUFFER and
 * hand it to add, which writes the entry and empties the buffer.
 */
public final class SLogger7071 {

    private static final Logger LOGGER = LoggerFactory.getLogger(SLogger7071.class);

    public enum ISSUE {
        JFOREX_7071
    }

    public enum LogName {
        ORDER_SUBMIT_IN_EDT_CHART,
        ORDER_SUBMIT_IN_EDT_MARKET_OVERVIEW
    }

    public static final ThreadLocal<StringBuffer> STRING_BUFFER = ThreadLocal.withInitial(StringBuffer::new);

    private SLogger7071() {
    }

    public static boolean isLogActive() {
        return LOGGER.isDebugEnabled();
    }

    /** The time of day with milliseconds: 14:03:07.250. */
    public static String getCurrentTimeAsString(long time) {
        return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(time));
    }

    /** Writes one entry; with withThread the calling thread's name is added. */
    public static void add(ISSUE issue, Object source, LogName logName, StringBuffer text, boolean withThread) {
        String entry = logName + " " + (source == null ? "" : source.getClass().getSimpleName()) + ": " + text
            + (withThread ? " [" + Thread.currentThread().getName() + "]" : "");
        text.setLength(0);
        LOGGER.debug("{} {}", issue, entry);
    }
}
