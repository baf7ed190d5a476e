package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.api.Filter;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.Period;
import com.dalralix.api.Unit;
import com.dalralix.api.feed.CreationPoint;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.dds2.greed.GreedContext;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The calculation settings of the charts' price-aggregated periods (tick bars, renko, range, P&F, line break, kagi)
 * and the day start of their bars. Each option is kept in the settings storage as text and read once; set replaces
 * the value in force and tells the period change listeners.
 */
public class ChartSettings {

    /** What range and P&F bars are made of. */
    public enum PeriodSettingsInputData {
        DEFAULT, TICKS_ONLY, INTERPOLATED
    }

    public enum Option {
        DAYSTART_SHIFT(JFTimeZone.UTC),
        TICK_BAR_BASE_PERIOD(IFeedDescriptor.DEFAULT_BASE_PERIOD),
        RENKO_NLINE_BREAK_KAGI_BASE_PERIOD(IFeedDescriptor.DEFAULT_BASE_PERIOD),
        PNF_RANGE_BASE_PERIOD(IFeedDescriptor.DEFAULT_BASE_PERIOD),
        PNF_RANGE_INPUT_DATA(PeriodSettingsInputData.DEFAULT),
        DATA_INTERPOLATION_DESCRIPTOR(DataInterpolationDescriptor.DEFAULT),
        RENKO_NLINE_BREAK_KAGI_TIME_SESSION(Period.DAILY),
        RENKO_NLINE_BREAK_KAGI_CREATION_POINT(CreationPoint.CLOSE),
        FILTER(Filter.NO_FILTER);

        private final Object defaultValue;

        Option(Object defaultValue) {
            this.defaultValue = defaultValue;
        }

        public boolean isPeriodOption() {
            return defaultValue instanceof Period;
        }

        /** A predefined period by its name, any other as "numOfUnits unit[ zone]". */
        public static String convertPeriodToString(Period period) {
            if (period == null) {
                return null;
            }
            for (Period predefined : Period.values()) {
                if (predefined.equals(period)) {
                    return predefined.name();
                }
            }
            return period.getNumOfUnits() + " " + period.getUnit().name()
                    + (period.getJFTimeZone() == null ? "" : " " + period.getJFTimeZone().name());
        }

        /** The period written by convertPeriodToString; null for text that is none. */
        public static Period convertStringToPeriod(String text) {
            if (text == null) {
                return null;
            }
            for (Period predefined : Period.values()) {
                if (predefined.name().equals(text)) {
                    return predefined;
                }
            }
            String[] parts = text.split(" ");
            try {
                return Period.createCustomPeriod(Unit.valueOf(parts[1]), Integer.parseInt(parts[0]),
                        parts.length > 2 ? JFTimeZone.valueOf(parts[2]) : null);
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** The value that text, as the settings storage keeps it, stands for; null when it stands for none. */
        Object parse(String text) {
            if (text == null) {
                return null;
            }
            if (isPeriodOption()) {
                return convertStringToPeriod(text);
            }
            if (defaultValue instanceof DataInterpolationDescriptor) {
                for (DataInterpolationDescriptor descriptor : INTERPOLATION_DESCRIPTORS) {
                    if (descriptor.toString().equals(text)) {
                        return descriptor;
                    }
                }
                return null;
            }
            try {
                return Enum.valueOf(((Enum<?>) defaultValue).getDeclaringClass(), text);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    private static final DataInterpolationDescriptor[] INTERPOLATION_DESCRIPTORS = {
        DataInterpolationDescriptor.DEFAULT, DataInterpolationDescriptor.ALL_TICKS,
        DataInterpolationDescriptor.ONE_MIN_CLOSE_TICK, DataInterpolationDescriptor.ONE_HOUR_CLOSE_TICK,
        DataInterpolationDescriptor.ONE_MIN_CUBIC_SPLINE, DataInterpolationDescriptor.ONE_HOUR_CUBIC_SPLINE,
        DataInterpolationDescriptor.ONE_MIN_FOUR_TICKS, DataInterpolationDescriptor.ONE_HOUR_FOUR_TICKS,
        DataInterpolationDescriptor.ONE_MIN_OPEN_TICK, DataInterpolationDescriptor.ONE_HOUR_OPEN_TICK
    };

    private static final Map<Option, Object> VALUES = new EnumMap<>(Option.class);
    private static final List<ISettingsChangedListener> PERIOD_CHANGE_LISTENERS = new CopyOnWriteArrayList<>();

    private ChartSettings() {
    }

    /** The value in force: the stored one, or the option's default when none is stored. */
    public static synchronized Object get(Option option) {
        if (!VALUES.containsKey(option)) {
            ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
            VALUES.put(option, storage == null ? null : option.parse(storage.restore(option)));
        }
        Object value = VALUES.get(option);
        return value == null ? option.defaultValue : value;
    }

    public static Object getOrDefault(Option option) {
        Object value = get(option);
        return value == null ? getDefaultValue(option) : value;
    }

    public static Object getDefaultValue(Option option) {
        return option.defaultValue;
    }

    /** Puts the values in force and tells the period change listeners; storing them is the caller's part. */
    public static void set(Map<Option, Object> values) {
        synchronized (ChartSettings.class) {
            VALUES.putAll(values);
        }
        firePeriodSettingsChanged(values);
    }

    /** Tells the listeners that the chart periods or their calculation settings have changed. */
    public static void firePeriodSettingsChanged(Object settings) {
        for (ISettingsChangedListener listener : PERIOD_CHANGE_LISTENERS) {
            listener.settingsChanged(settings);
        }
    }

    public static void subscribePeriodChangeListener(ISettingsChangedListener listener) {
        PERIOD_CHANGE_LISTENERS.add(listener);
    }

    public static void unsubscribePeriodChangeListener(ISettingsChangedListener listener) {
        PERIOD_CHANGE_LISTENERS.remove(listener);
    }
}
