/*
 * For each chart data type, and for time-period aggregation each period unit, holds how the custom
 * range dialog shows dates: a day-first pattern, a year-first pattern from getJapanesePattern, a
 * base size and a stretch width. CustomTimeRangeDialog passes both patterns to its editors and
 * choosers and sizes them from the width plus 25. byDataTypeAndUnit picks the entry for a given
 * type and unit.
 */
package com.dalralix.dds2.greed.gui.component.hdm;

import com.dalralix.api.DataType;
import com.dalralix.api.Unit;

import java.awt.Dimension;

public enum DateCmbDescriptorEnum {
    /**
     * Entries that are not time periods share millisecond patterns and a 170-pixel width. Coarser
     * time units drop fields and use a narrower width.
     */
    TICK(DataType.TICKS, null, "HH:mm:ss.SSS dd.MM.yyyy", "yyyy.MM.dd HH:mm:ss.SSS", new Dimension(170, 22), 5),
    TICKS(DataType.TICK_BAR, null, "HH:mm:ss.SSS dd.MM.yyyy", "yyyy.MM.dd HH:mm:ss.SSS", new Dimension(170, 22), 5),
    SECONDS(DataType.TIME_PERIOD_AGGREGATION, Unit.Second, "HH:mm:ss dd.MM.yyyy", "yyyy.MM.dd HH:mm:ss", new Dimension(145, 22), 5),
    MINUTES(DataType.TIME_PERIOD_AGGREGATION, Unit.Minute, "HH:mm dd.MM.yyyy", "yyyy.MM.dd HH:mm", new Dimension(125, 22), 5),
    HOURS(DataType.TIME_PERIOD_AGGREGATION, Unit.Hour, "HH dd.MM.yyyy", "yyyy.MM.dd HH", new Dimension(105, 22), 5),
    DAYS(DataType.TIME_PERIOD_AGGREGATION, Unit.Day, "dd.MM.yyyy", "yyyy.MM.dd", new Dimension(90, 22), 5),
    WEEKS(DataType.TIME_PERIOD_AGGREGATION, Unit.Week, "dd.MM.yyyy", "yyyy.MM.dd", new Dimension(90, 22), 5),
    MONTHS(DataType.TIME_PERIOD_AGGREGATION, Unit.Month, "dd.MM.yyyy", "yyyy.MM.dd", new Dimension(90, 22), 5),
    RANGE(DataType.PRICE_RANGE_AGGREGATION, null, "HH:mm:ss.SSS dd.MM.yyyy", "yyyy.MM.dd HH:mm:ss.SSS", new Dimension(170, 22), 5),

    PF(DataType.POINT_AND_FIGURE, null, "HH:mm:ss.SSS dd.MM.yyyy", "yyyy.MM.dd HH:mm:ss.SSS", new Dimension(170, 22), 5),
    RENKO(DataType.RENKO, null, "HH:mm:ss.SSS dd.MM.yyyy", "yyyy.MM.dd HH:mm:ss.SSS", new Dimension(170, 22), 5),
    NLINE_BREAK(DataType.LINE_BREAK, null, "HH:mm:ss.SSS dd.MM.yyyy", "yyyy.MM.dd HH:mm:ss.SSS", new Dimension(170, 22), 5),
    KAGI(DataType.KAGI, null, "HH:mm:ss.SSS dd.MM.yyyy", "yyyy.MM.dd HH:mm:ss.SSS", new Dimension(170, 22), 5);

    /**
     * Null for every type except TIME_PERIOD_AGGREGATION, where it tells SECONDS through MONTHS
     * apart.
     */
    private final Unit periodUnit;
    private final DataType dataType;
    private final String defaultPattern, japanesePattern;
    private final Dimension dimension;
    private final int additionalWidth;

    DateCmbDescriptorEnum(DataType dataType, Unit periodUnit, String pattern, String japanesePattern, Dimension dimension, int additionalWidth) {
        this.dataType = dataType;
        this.periodUnit = periodUnit;
        this.defaultPattern = pattern;
        this.japanesePattern = japanesePattern;
        this.dimension = dimension;
        this.additionalWidth = additionalWidth;
    }

    public String getDefaultPattern() {
        return defaultPattern;
    }

    public String getJapanesePattern() {
        return japanesePattern;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public int getAdditionalWidth() {
        return additionalWidth;
    }

    /**
     * Scans the entries in declaration order. For any type other than TIME_PERIOD_AGGREGATION the
     * first entry with that type wins, so TICK_BAR gives TICKS. For time periods the unit must
     * match too, so Unit.Hour gives HOURS. A null type, a null unit with time periods, or an
     * unlisted unit ends in IllegalArgumentException rather than a NullPointerException, because
     * equals is only called on non-null entry fields.
     */
    public static DateCmbDescriptorEnum byDataTypeAndUnit(DataType dType, Unit unit) {
        for (DateCmbDescriptorEnum pattern : values()) {
            if (pattern.dataType.equals(dType)) {
                if (!DataType.TIME_PERIOD_AGGREGATION.equals(dType)) {
                    return pattern;
                }

                if (pattern.periodUnit.equals(unit)) {
                    return pattern;
                }
            }
        }

        throw new IllegalArgumentException("Unsupported DataType and period unit! [" + dType + ", " + unit + "]");
    }
}
