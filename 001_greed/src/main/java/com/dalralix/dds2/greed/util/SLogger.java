package com.dalralix.dds2.greed.util;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Trace log of the platform's connection and close steps, kept per tracked issue. Callers fill the
 * thread's STRING_BUFFER and hand it to add, which writes the entry and empties the buffer.
 */
public final class SLogger {

    private static final Logger LOGGER = LoggerFactory.getLogger(SLogger.class);

    public enum ISSUE {
        JFOREX_9102,
        JFOREX_9607
    }

    public enum LogName {
        APLICATION_CLOSE_EVENT,
        APLICATION_LOGOUT_EVENT,
        DISCONNECT_ACTION
    }

    public static final ThreadLocal<StringBuffer> STRING_BUFFER = ThreadLocal.withInitial(StringBuffer::new);

    private SLogger() {
    }

    public static void add(ISSUE issue, Object source, LogName logName, StringBuffer text, boolean withThread) {
        add(Collections.singletonList(issue), source, logName, text, withThread);
    }

    /** Writes one entry under each issue; with withThread the calling thread's name is added. */
    public static void add(List<ISSUE> issues, Object source, LogName logName, StringBuffer text, boolean withThread) {
        String entry = logName + " " + (source == null ? "" : source.getClass().getSimpleName()) + ": " + text
            + (withThread ? " [" + Thread.currentThread().getName() + "]" : "");
        text.setLength(0);
        for (ISSUE issue : issues) {
            LOGGER.info("{} {}", issue, entry);
        }
    }
}
