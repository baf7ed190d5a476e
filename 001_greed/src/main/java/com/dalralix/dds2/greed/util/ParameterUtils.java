/*
 * Checks that the public configurable fields of a strategy or plugin have types the editors can
 * show, reporting all offenders at once. It also supplies the starting value for a parameter type
 * and tells the platform's own periods from custom ones.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.api.Configurable;
import com.dalralix.api.IJFRunnable;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IFeedDescriptor;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Rules of the parameters (configurable fields) of strategies and plugins.
 */
public final class ParameterUtils {

    /**
     * Both primitive and wrapper classes are listed, because getType returns int.class for an int
     * field, not Integer.class.
     */
    private static final List<Class<?>> SUPPORTED = Arrays.asList(int.class, Integer.class, long.class, Long.class,
            double.class, Double.class, float.class, Float.class, short.class, Short.class, byte.class, Byte.class,
            boolean.class, Boolean.class, char.class, Character.class, String.class, File.class, Color.class,
            Instrument.class, OfferSide.class, Period.class);

    private ParameterUtils() {
    }

    /**
     * Fails, naming them, when configurable fields have a type the parameter editors cannot show;
     * enums, calendars and feed descriptors are supported too.
     */
    public static void checkForUnsupportedParameters(IJFRunnable runnable) {
        List<String> unsupported = new ArrayList<>();
        // getFields returns only public fields, inherited ones included, so non-public
        // configurable fields are not checked.
        for (Field field : runnable.getClass().getFields()) {
            Class<?> type = field.getType();
            // Calendar and IFeedDescriptor are matched by assignability, so their subclasses and
            // implementations pass; a public configurable List field named names would be recorded
            // as "names (List)".
            if (field.isAnnotationPresent(Configurable.class) && !SUPPORTED.contains(type) && !type.isEnum()
                    && !Calendar.class.isAssignableFrom(type) && !IFeedDescriptor.class.isAssignableFrom(type)) {
                unsupported.add(field.getName() + " (" + type.getSimpleName() + ")");
            }
        }
        if (!unsupported.isEmpty()) {
            // Every offending field is named in one message, for example "Unsupported parameter
            // types: [names (List)]".
            throw new IllegalArgumentException("Unsupported parameter types: " + unsupported);
        }
    }

    /** The value a new parameter of the type starts with: zero, false, empty text, the first constant. */
    public static Object getDefaultValue(Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return 0;
        } else if (type == long.class || type == Long.class) {
            return 0L;
        } else if (type == double.class || type == Double.class) {
            return 0d;
        } else if (type == float.class || type == Float.class) {
            return 0f;
        } else if (type == short.class || type == Short.class) {
            return (short) 0;
        } else if (type == byte.class || type == Byte.class) {
            return (byte) 0;
        } else if (type == boolean.class || type == Boolean.class) {
            return false;
        } else if (type == char.class || type == Character.class) {
            // A char starts as a space, not as the zero character.
            return ' ';
        } else if (type == String.class) {
            return "";
        } else if (type == File.class) {
            return new File("");
        } else if (type == Color.class) {
            return Color.BLACK;
        } else if (type.isEnum()) {
            // The first declared constant of the enum.
            return type.getEnumConstants()[0];
        } else if (type == Instrument.class) {
            return Instrument.EURUSD;
        } else if (type == Period.class) {
            return Period.ONE_MIN;
        }
        // Any other type, OfferSide, Calendar and feed descriptors included, gets null.
        return null;
    }

    /** True for the periods of the platform's own list, false for custom ones. */
    public static boolean isPredefinedPeriod(Period period) {
        // Matches by equals against a fresh list of the predefined periods on each call.
        return Arrays.asList(Period.values()).contains(period);
    }
}
