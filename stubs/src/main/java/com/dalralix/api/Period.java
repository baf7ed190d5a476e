// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

import java.util.Comparator;
import java.util.Objects;

/**
 * A bar period: a number of time units, optionally anchored to a time zone's day start. The predefined periods are
 * constants; others come from {@link #createCustomPeriod}. TICK (no bars) and INFINITY (all data) have no unit.
 */
public final class Period implements Comparable<Period> {
    private static final long SECOND = 1000, MINUTE = 60 * SECOND, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    /** The longest custom period: one (nominal) year. */
    private static final long MAX_INTERVAL = 365 * DAY;

    public static final Period TICK = new Period("TICK", null, 0, null, 0);
    public static final Period ONE_SEC = new Period("ONE_SEC", Unit.Second, 1, null, SECOND);
    public static final Period ONE_MIN = new Period("ONE_MIN", Unit.Minute, 1, null, MINUTE);
    public static final Period FIVE_MINS = new Period("FIVE_MINS", Unit.Minute, 5, null, 5 * MINUTE);
    public static final Period TEN_MINS = new Period("TEN_MINS", Unit.Minute, 10, null, 10 * MINUTE);
    public static final Period FIFTEEN_MINS = new Period("FIFTEEN_MINS", Unit.Minute, 15, null, 15 * MINUTE);
    public static final Period THIRTY_MINS = new Period("THIRTY_MINS", Unit.Minute, 30, null, 30 * MINUTE);
    public static final Period ONE_HOUR = new Period("ONE_HOUR", Unit.Hour, 1, null, HOUR);
    public static final Period FOUR_HOURS = new Period("FOUR_HOURS", Unit.Hour, 4, null, 4 * HOUR);
    public static final Period DAILY = new Period("DAILY", Unit.Day, 1, null, DAY);
    public static final Period WEEKLY = new Period("WEEKLY", Unit.Week, 1, null, 7 * DAY);
    public static final Period MONTHLY = new Period("MONTHLY", Unit.Month, 1, null, 30 * DAY);
    public static final Period INFINITY = new Period("INFINITY", null, 0, null, Long.MAX_VALUE);

    private static final Period[] VALUES = {TICK, ONE_SEC, ONE_MIN, FIVE_MINS, TEN_MINS, FIFTEEN_MINS, THIRTY_MINS,
            ONE_HOUR, FOUR_HOURS, DAILY, WEEKLY, MONTHLY, INFINITY};

    private static final Comparator<Period> ORDER = Comparator.comparingLong(Period::getInterval)
            .thenComparing(Period::getUnit, Comparator.nullsFirst(Comparator.<Unit>naturalOrder()))
            .thenComparingInt(Period::getNumOfUnits)
            .thenComparing(Period::getJFTimeZone, Comparator.nullsFirst(Comparator.<JFTimeZone>naturalOrder()));

    private final String name;
    private final Unit unit;
    private final int numOfUnits;
    private final JFTimeZone timeZone;
    private final long interval;

    private Period(String name, Unit unit, int numOfUnits, JFTimeZone timeZone, long interval) {
        this.name = name;
        this.unit = unit;
        this.numOfUnits = numOfUnits;
        this.timeZone = timeZone;
        this.interval = interval;
    }

    /** The predefined periods, shortest first. */
    public static Period[] values() {
        return VALUES.clone();
    }

    public static Period createCustomPeriod(Unit unit, int numOfUnits) {
        return createCustomPeriod(unit, numOfUnits, null);
    }

    /**
     * numOfUnits of unit, its bars starting at the day start of timeZone (null: the default); a predefined period
     * when one matches.
     *
     * @throws IllegalArgumentException when unit is null, numOfUnits is below 1 or the period is longer than a year
     */
    public static Period createCustomPeriod(Unit unit, int numOfUnits, JFTimeZone timeZone) {
        if (unit == null || numOfUnits < 1 || unitLength(unit) > MAX_INTERVAL / numOfUnits) {
            throw new IllegalArgumentException("Invalid period: " + numOfUnits + " " + unit);
        }
        for (Period period : VALUES) {
            if (period.unit == unit && period.numOfUnits == numOfUnits && timeZone == null) {
                return period;
            }
        }
        String name = numOfUnits + "_" + unit.name().toUpperCase() + (numOfUnits == 1 ? "" : "S")
                + (timeZone == null ? "" : "_" + timeZone.name());
        return new Period(name, unit, numOfUnits, timeZone, numOfUnits * unitLength(unit));
    }

    /** Whether the period's bars may start at another zone's day start: periods of a day or longer. */
    public static boolean canHaveNonZeroOffset(Period period) {
        return period != null && period.unit != null && period.unit.compareTo(Unit.Day) >= 0;
    }

    /** The nominal length of a unit: a month counts 30 days, a year 365. */
    private static long unitLength(Unit unit) {
        if (unit == Unit.Millisecond) {
            return 1;
        } else if (unit == Unit.Second) {
            return SECOND;
        } else if (unit == Unit.Minute) {
            return MINUTE;
        } else if (unit == Unit.Hour) {
            return HOUR;
        } else if (unit == Unit.Day) {
            return DAY;
        } else if (unit == Unit.Week) {
            return 7 * DAY;
        } else if (unit == Unit.Month) {
            return 30 * DAY;
        }
        return 365 * DAY;
    }

    /** The length in milliseconds: 0 for TICK, Long.MAX_VALUE for INFINITY. */
    public long getInterval() {
        return interval;
    }

    /** The unit, or null for TICK and INFINITY. */
    public Unit getUnit() {
        return unit;
    }

    /** The number of units, 0 for TICK and INFINITY. */
    public int getNumOfUnits() {
        return numOfUnits;
    }

    /** The zone whose day start the bars follow, or null for the default. */
    public JFTimeZone getJFTimeZone() {
        return timeZone;
    }

    public String name() {
        return name;
    }

    @Override
    public int compareTo(Period other) {
        return ORDER.compare(this, other);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Period)) {
            return false;
        }
        Period other = (Period) obj;
        return interval == other.interval && unit == other.unit && numOfUnits == other.numOfUnits
                && timeZone == other.timeZone;
    }

    @Override
    public int hashCode() {
        return Objects.hash(interval, unit, numOfUnits, timeZone);
    }

    @Override
    public String toString() {
        return name;
    }
}
