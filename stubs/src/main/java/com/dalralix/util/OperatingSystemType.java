// Stand-in for the UI library's operating-system constants, read from os.name.
package com.dalralix.util;

public interface OperatingSystemType {

    String OS_NAME = System.getProperty("os.name", "").toLowerCase();

    boolean MACOSX = OS_NAME.startsWith("mac");
}
