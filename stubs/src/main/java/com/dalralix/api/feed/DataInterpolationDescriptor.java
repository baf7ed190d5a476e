// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.feed;

import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.system.ITesterClient.InterpolationMethod;

/** Where price-range bars take their ticks from: real ticks, or ticks made up from bars of a period. */
public final class DataInterpolationDescriptor {
    /** Made-up ticks from minute bars, or from hour bars for large ranges and base periods longer than a day. */
    public static final DataInterpolationDescriptor DEFAULT = new DataInterpolationDescriptor(null, null);
    public static final DataInterpolationDescriptor ALL_TICKS = new DataInterpolationDescriptor(Period.TICK, null);
    public static final DataInterpolationDescriptor ONE_MIN_CLOSE_TICK = new DataInterpolationDescriptor(Period.ONE_MIN, InterpolationMethod.CLOSE_TICK);
    public static final DataInterpolationDescriptor ONE_HOUR_CLOSE_TICK = new DataInterpolationDescriptor(Period.ONE_HOUR, InterpolationMethod.CLOSE_TICK);
    public static final DataInterpolationDescriptor ONE_MIN_CUBIC_SPLINE = new DataInterpolationDescriptor(Period.ONE_MIN, InterpolationMethod.CUBIC_SPLINE);
    public static final DataInterpolationDescriptor ONE_HOUR_CUBIC_SPLINE = new DataInterpolationDescriptor(Period.ONE_HOUR, InterpolationMethod.CUBIC_SPLINE);
    public static final DataInterpolationDescriptor ONE_MIN_FOUR_TICKS = new DataInterpolationDescriptor(Period.ONE_MIN, InterpolationMethod.FOUR_TICKS);
    public static final DataInterpolationDescriptor ONE_HOUR_FOUR_TICKS = new DataInterpolationDescriptor(Period.ONE_HOUR, InterpolationMethod.FOUR_TICKS);
    public static final DataInterpolationDescriptor ONE_MIN_OPEN_TICK = new DataInterpolationDescriptor(Period.ONE_MIN, InterpolationMethod.OPEN_TICK);
    public static final DataInterpolationDescriptor ONE_HOUR_OPEN_TICK = new DataInterpolationDescriptor(Period.ONE_HOUR, InterpolationMethod.OPEN_TICK);

    private static final int DEFAULT_HOUR_BARS_FROM_PIPS = 10;

    private final Period interpolateFrom;
    private final InterpolationMethod interpolationMethod;

    private DataInterpolationDescriptor(Period interpolateFrom, InterpolationMethod interpolationMethod) {
        this.interpolateFrom = interpolateFrom;
        this.interpolationMethod = interpolationMethod;
    }

    /**
     * The period whose data the ticks come from. DEFAULT picks hour bars for ranges above
     * {@value #DEFAULT_HOUR_BARS_FROM_PIPS} pips or base periods longer than a day, else minute bars
     * (also when neither is given).
     */
    public Period getInterpolateFromPeriod(Period basePeriod, PriceRange priceRange) {
        if (interpolateFrom != null) {
            return interpolateFrom;
        }
        boolean large = (priceRange != null && priceRange.getPipCount() > DEFAULT_HOUR_BARS_FROM_PIPS)
                || (basePeriod != null && basePeriod.getInterval() > Period.DAILY.getInterval());
        return large ? Period.ONE_HOUR : Period.ONE_MIN;
    }

    /** DEFAULT, TICK, or the source period and the method, such as ONE_MIN_CLOSE_TICK. */
    @Override
    public String toString() {
        return interpolateFrom == null ? "DEFAULT"
                : interpolationMethod == null ? interpolateFrom.name() : interpolateFrom.name() + "_" + interpolationMethod;
    }

    /** The method, or null for real ticks and for DEFAULT. */
    public InterpolationMethod getInterpolationMethod() {
        return interpolationMethod;
    }
}
