package com.dalralix.dds2.greed.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe checks and a small mutable holder for values set inside anonymous classes.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /** True for null, an empty string, collection, map or array. */
    public static boolean isNullOrEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof Object[]) {
            return ((Object[]) value).length == 0;
        }
        return false;
    }

    public static boolean isNotNullOrEmpty(Object value) {
        return !isNullOrEmpty(value);
    }

    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Same as isEqual. */
    public static boolean equals(Object a, Object b) {
        return isEqual(a, b);
    }

    /** Orders null before any value; otherwise -1, 0 or 1 as compareTo's sign. */
    public static <T extends Comparable<? super T>> int compare(T a, T b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return Integer.signum(a.compareTo(b));
    }

    public static <T> Holder<T> getHolder(Class<T> type) {
        return new Holder<T>();
    }

    /** A value slot that anonymous classes can set; also usable as a lock. */
    public static final class Holder<T> {
        private volatile T value;

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }
}
