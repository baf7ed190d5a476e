// Stand-in for the UI library's platform facts: the operating system, from the os.name property.
package com.dalralix.ui.swing;

import java.util.Locale;

public final class UIContext {

    public enum OsType {
        WINDOWS,
        MACOSX,
        LINUX,
        OTHER
    }

    private UIContext() {
    }

    public static OsType getOperatingSystemType() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.startsWith("windows")) {
            return OsType.WINDOWS;
        }
        if (name.startsWith("mac")) {
            return OsType.MACOSX;
        }
        if (name.contains("linux")) {
            return OsType.LINUX;
        }
        return OsType.OTHER;
    }
}
