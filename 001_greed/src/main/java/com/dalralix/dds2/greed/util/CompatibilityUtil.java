package com.dalralix.dds2.greed.util;

import java.lang.reflect.Method;

/**
 * Tells which features the login library of this run offers.
 */
public final class CompatibilityUtil {

    private CompatibilityUtil() {
    }

    /** True when the dialog type can switch between views (it has a public setView method). */
    public static boolean isDialogWithTwoViews(Class<?> dialogType) {
        for (Method method : dialogType.getMethods()) {
            if (method.getName().equals("setView") && method.getParameterCount() == 1) {
                return true;
            }
        }
        return false;
    }
}
