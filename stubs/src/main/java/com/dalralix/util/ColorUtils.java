// Stand-in for the UI component library (outside code): colour helpers.
package com.dalralix.util;

import java.awt.Color;

public final class ColorUtils {
    /** Least difference of perceived brightness that still reads against the background. */
    private static final double MIN_BRIGHTNESS_DIFFERENCE = 60;

    private ColorUtils() {
    }

    /** True when text in the colour can be read on the background (their brightness differs enough). */
    public static boolean isVisible(Color color, Color background) {
        if (color == null) {
            return false;
        }
        if (background == null) {
            return true;
        }
        return Math.abs(brightness(color) - brightness(background)) >= MIN_BRIGHTNESS_DIFFERENCE;
    }

    private static double brightness(Color c) {
        return (c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114) / 1000.0;
    }
}
