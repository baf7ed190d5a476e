// Stand-in for the login library's factory of maximum-heap choices.
package com.dalralix.login.controller.heapmemory;

public final class PlatformMemoryHeapValuesFactory {

    private static final String[] MAX_HEAP_SIZES = {"256m", "512m", "1024m", "2048m", "4096m"};

    private PlatformMemoryHeapValuesFactory() {
    }

    public static PlatformMemoryHeapValues createMaxMemoryHeapValues() {
        PlatformMemoryHeapValues values = new PlatformMemoryHeapValues();
        for (String size : MAX_HEAP_SIZES) {
            values.add(size);
        }
        return values;
    }
}
