/*
 * Maps zoom and theme settings in both directions between the platform's values and the appearance
 * theme manager's enums, through four overloads of convert. Each overload starts from a fallback
 * result and keeps it when the input is unmatched or the switch throws, which a null input does;
 * the exception is logged. Fallbacks are STANDARD and x100 for zoom, DEFAULT_THEME when converting
 * to the platform theme, and DARK when converting to the manager's theme.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.login.controller.PlatformThemeValue;
import com.dalralix.login.controller.PlatformZoomValue;
import com.dalralix.service.IAppearanceThemeManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts zoom and theme values between the platform settings
 * and the appearance theme manager.
 */
public class UISettingsConverter {

    private static Logger LOGGER = LoggerFactory.getLogger(UISettingsConverter.class);

    public static IAppearanceThemeManager.ZoomMode convert(PlatformZoomValue platformZoomValue) {
        // Example: x125 maps to LARGE_125, and the reverse overload maps LARGE_125 back to x125,
        // so the four named zoom levels round-trip unchanged.
        IAppearanceThemeManager.ZoomMode zoomMode = IAppearanceThemeManager.ZoomMode.STANDARD;
        try {
            switch (platformZoomValue) {
                case x100:
                    zoomMode = IAppearanceThemeManager.ZoomMode.STANDARD;
                    break;
                case x110:
                    zoomMode = IAppearanceThemeManager.ZoomMode.LARGE_110;
                    break;
                case x125:
                    zoomMode = IAppearanceThemeManager.ZoomMode.LARGE_125;
                    break;
                case x150:
                    zoomMode = IAppearanceThemeManager.ZoomMode.LARGE_150;
                    break;
                // Any other platform zoom value falls back to STANDARD and is logged by name as
                // unconvertible.
                default:
                    zoomMode = IAppearanceThemeManager.ZoomMode.STANDARD;
                    LOGGER.error("The " + platformZoomValue + " cannot be converted to the ZoomMode");
                    break;
            }
        } catch (Exception e) {
            // A null argument lands here as a NullPointerException from the switch, and STANDARD
            // is returned.
            LOGGER.error(e.getMessage(), e);
        }

        return zoomMode;
    }

    public static PlatformZoomValue convert(IAppearanceThemeManager.ZoomMode zoomMode) {
        PlatformZoomValue platformZoomValue = PlatformZoomValue.x100;
        try {
            switch (zoomMode) {
                case LARGE_110:
                    platformZoomValue = PlatformZoomValue.x110;
                    break;
                case LARGE_125:
                    platformZoomValue = PlatformZoomValue.x125;
                    break;
                case LARGE_150:
                    platformZoomValue = PlatformZoomValue.x150;
                    break;
                case STANDARD:
                    platformZoomValue = PlatformZoomValue.x100;
                    break;
                // Reached only by a ZoomMode constant not listed above; it falls back to x100 and
                // is logged.
                default:
                    platformZoomValue = PlatformZoomValue.x100;
                    LOGGER.error("The " + zoomMode + " cannot be converted to the PlatformZoomValue");
                    break;
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        return platformZoomValue;
    }

    public static PlatformThemeValue convert(IAppearanceThemeManager.AppearanceTheme appearanceTheme) {
        PlatformThemeValue platformThemeValue = PlatformThemeValue.DEFAULT_THEME;
        try {
            switch (appearanceTheme) {
                case LIGHT:
                    platformThemeValue = PlatformThemeValue.DEFAULT_THEME;
                    break;
                case DARK:
                    platformThemeValue = PlatformThemeValue.DARK_THEME;
                    break;
                // Unlisted themes keep the DEFAULT_THEME fallback silently, without logging.
                default:

                    break;
            }
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }

        return platformThemeValue;
    }

    public static IAppearanceThemeManager.AppearanceTheme convert(PlatformThemeValue platformThemeValue) {
        // The fallback here is DARK, whereas the reverse overload falls back to DEFAULT_THEME, so
        // a null or unmatched value converts to different themes depending on direction.
        IAppearanceThemeManager.AppearanceTheme appearanceTheme = IAppearanceThemeManager.AppearanceTheme.DARK;
        try {
            switch (platformThemeValue) {
                case DEFAULT_THEME:
                    appearanceTheme = IAppearanceThemeManager.AppearanceTheme.LIGHT;
                    break;
                case DARK_THEME:
                    appearanceTheme = IAppearanceThemeManager.AppearanceTheme.DARK;
                    break;
                default:

                    break;
            }
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }

        return appearanceTheme;
    }
}
