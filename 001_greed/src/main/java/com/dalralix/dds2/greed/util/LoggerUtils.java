package com.dalralix.dds2.greed.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for log entries.
 */
public final class LoggerUtils {

    private LoggerUtils() {
    }

    /** The message followed by the stack of the calling thread. */
    public static String getStackTraceEx(String message) {
        StringWriter writer = new StringWriter();
        new Throwable(message).printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
