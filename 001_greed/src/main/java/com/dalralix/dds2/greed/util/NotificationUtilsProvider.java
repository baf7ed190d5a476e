package com.dalralix.dds2.greed.util;

/**
 * Hands the platform's notification poster to the consoles, indicators and strategies.
 */
public final class NotificationUtilsProvider {

    private NotificationUtilsProvider() {
    }

    public static INotificationUtils getNotificationUtils() {
        return NotificationUtils.getInstance();
    }
}
