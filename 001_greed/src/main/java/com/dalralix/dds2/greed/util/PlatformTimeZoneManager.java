package com.dalralix.dds2.greed.util;

import com.dalralix.api.JFTimeZone;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;

import java.text.DateFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The platform time zone: the one saved in the settings storage, UTC until one is saved. Keeps the
 * platform date format in that zone and tells the listeners of each change.
 */
public final class PlatformTimeZoneManager {

    private static final List<ITimeZoneListener> LISTENERS = new CopyOnWriteArrayList<>();

    private static volatile JFTimeZone timeZone;

    private PlatformTimeZoneManager() {
    }

    public static void add(ITimeZoneListener listener) {
        LISTENERS.add(listener);
    }

    public static JFTimeZone getTimeZone() {
        JFTimeZone zone = timeZone;
        if (zone == null) {
            ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
            zone = storage == null ? null : storage.restorePlatformJFTimeZone();
            zone = zone == null ? JFTimeZone.UTC : zone;
            timeZone = zone;
            updateTimeZone(GreedContext.PLATFORM_DATE_FORMAT);
        }
        return zone;
    }

    /** Called when the settings storage saves a new platform time zone. */
    public static void setTimeZone(JFTimeZone newTimeZone) {
        timeZone = newTimeZone;
        updateTimeZone(GreedContext.PLATFORM_DATE_FORMAT);
        for (ITimeZoneListener listener : LISTENERS) {
            listener.updateTimeZone(newTimeZone);
        }
    }

    /** Puts format into the platform time zone. */
    public static void updateTimeZone(DateFormat format) {
        if (format != null) {
            synchronized (format) {
                format.setTimeZone(getTimeZone().getTimeZone());
            }
        }
    }
}
