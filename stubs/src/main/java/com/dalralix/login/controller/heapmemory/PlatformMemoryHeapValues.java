// Stand-in for the login library's list of maximum-heap choices, in the order they were added.
package com.dalralix.login.controller.heapmemory;

import java.util.ArrayList;
import java.util.List;

public class PlatformMemoryHeapValues {

    private final List<PlatformMemoryHeapValue> values = new ArrayList<>();

    public PlatformMemoryHeapValue[] getValuesAsArray() {
        return values.toArray(new PlatformMemoryHeapValue[0]);
    }

    public List<PlatformMemoryHeapValue> getValues() {
        return values;
    }

    public boolean isValueExist(String value) {
        return getValue(value) != null;
    }

    public void add(String value) {
        values.add(new PlatformMemoryHeapValue(value));
    }

    /** The choice of that size, or null. */
    public PlatformMemoryHeapValue getValue(String value) {
        for (PlatformMemoryHeapValue v : values) {
            if (v.getValue().equalsIgnoreCase(value)) {
                return v;
            }
        }
        return null;
    }
}
