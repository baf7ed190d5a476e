// Stand-in for the login library's maximum-heap choice: a JVM size such as "1024m", shown as it is.
package com.dalralix.login.controller.heapmemory;

public class PlatformMemoryHeapValue {

    private final String value;

    public PlatformMemoryHeapValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
