// Stand-in for the charts library's period names (outside code): a chart period as text.
package com.dalralix.charts.utils;

import com.dalralix.api.DataType;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.JForexPeriod;

import java.util.Locale;

public final class ChartsLocalizator {
    private ChartsLocalizator() {
    }

    /** For example "1 Min", "Ticks", "Renko 10 pips". */
    public static String localize(JForexPeriod period) {
        if (period == null) {
            return "";
        }
        DataType type = period.getDataType();
        if (type == null || type == DataType.TIME_PERIOD_AGGREGATION) {
            return getLocalized(period.getPeriod());
        }
        if (type == DataType.TICKS) {
            return "Ticks";
        }
        String name = words(type.name());
        return period.getPriceRange() == null ? name : name + " " + period.getPriceRange();
    }

    /** For example "1M", "T", "Renko". */
    public static String localizeShort(JForexPeriod period) {
        if (period == null) {
            return "";
        }
        DataType type = period.getDataType();
        if (type == DataType.TICKS) {
            return "T";
        }
        if (type != null && type != DataType.TIME_PERIOD_AGGREGATION) {
            return words(type.name());
        }
        Period p = period.getPeriod();
        if (p == null) {
            return "";
        }
        if (p.equals(Period.TICK)) {
            return "T";
        } else if (p.equals(Period.ONE_SEC)) {
            return "1S";
        } else if (p.equals(Period.ONE_MIN)) {
            return "1M";
        } else if (p.equals(Period.ONE_HOUR)) {
            return "1H";
        } else if (p.equals(Period.DAILY)) {
            return "D";
        }
        return words(p.name());
    }

    /** For example "1 Min", "Daily". */
    public static String getLocalized(Period period) {
        if (period == null) {
            return "";
        }
        if (period.equals(Period.TICK)) {
            return "Ticks";
        } else if (period.equals(Period.ONE_SEC)) {
            return "1 Sec";
        } else if (period.equals(Period.ONE_MIN)) {
            return "1 Min";
        } else if (period.equals(Period.ONE_HOUR)) {
            return "Hourly";
        } else if (period.equals(Period.DAILY)) {
            return "Daily";
        }
        return words(period.name());
    }

    private static String words(String constant) {
        String text = constant.replace('_', ' ').toLowerCase(Locale.ROOT);
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
