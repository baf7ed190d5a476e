package com.dalralix.dds2.greed.util;

/**
 * How the platform was started.
 */
public final class PlatformLaunchUtil {

    /** Set to "true" by the stand-alone launcher. */
    public static final String STAND_ALONE_PROPERTY = "jnlp.standalone";

    private PlatformLaunchUtil() {
    }

    /** True when the stand-alone launcher started the platform (it then owns the log folder). */
    public static boolean isStandAlone() {
        return Boolean.getBoolean(STAND_ALONE_PROPERTY);
    }
}
