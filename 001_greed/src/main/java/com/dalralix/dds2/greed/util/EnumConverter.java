package com.dalralix.dds2.greed.util;

import com.dalralix.api.ICurrency;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Maps constants of one enum onto the constants of the same name in another; names the target
 * lacks are left out.
 */
public final class EnumConverter {

    private EnumConverter() {
    }

    /** The target constant of the value's name; null for null or a name the target lacks. */
    public static <T extends Enum<T>> T convert(Enum<?> value, Class<T> type) {
        if (value == null) {
            return null;
        }
        for (T constant : type.getEnumConstants()) {
            if (constant.name().equals(value.name())) {
                return constant;
            }
        }
        return null;
    }

    /** A mutable set of the target constants named like the values; empty for null. */
    public static <T extends Enum<T>> Set<T> convert(Collection<? extends Enum<?>> values, Class<T> type) {
        Set<T> result = new HashSet<>();
        if (values != null) {
            for (Enum<?> value : values) {
                T converted = convert(value, type);
                if (converted != null) {
                    result.add(converted);
                }
            }
        }
        return result;
    }

    /** The names of the values: constant names, currency codes, or their text. */
    public static Set<String> convertByName(Collection<?> values) {
        Set<String> result = new HashSet<>();
        if (values != null) {
            for (Object value : values) {
                if (value instanceof Enum) {
                    result.add(((Enum<?>) value).name());
                } else if (value instanceof ICurrency) {
                    result.add(((ICurrency) value).getCurrencyCode());
                } else if (value != null) {
                    result.add(value.toString());
                }
            }
        }
        return result;
    }
}
