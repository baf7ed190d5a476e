package com.dalralix.dds2.greed.agent.strategy;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Helpers for orders placed from the platform's own panels.
 */
public final class StratUtils {

    private static final AtomicLong LAST_LABEL = new AtomicLong();

    private StratUtils() {
    }

    /** A new order label, unique in this run: a letter and the time in milliseconds (later when taken). */
    public static String generateLabel() {
        long now = System.currentTimeMillis();
        long label = LAST_LABEL.updateAndGet(last -> Math.max(last + 1, now));
        return "L" + label;
    }

    /** The amount rounded half up to that many significant digits. */
    public static BigDecimal round(BigDecimal amount, int precision) {
        return amount.round(new MathContext(precision, RoundingMode.HALF_UP));
    }
}
