package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.charts.main.DDSChartsControllerImpl;

import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The stored workspace that the migration steps work on.
 */
public class PreferencesStorage {

    /** Copies all keys and the whole subtree of from into to; what to already holds is kept or overwritten. */
    public static void deepCopy(Preferences from, Preferences to) throws BackingStoreException {
        for (String key : from.keys()) {
            to.put(key, from.get(key, null));
        }
        for (String childName : from.childrenNames()) {
            deepCopy(from.node(childName), to.node(childName));
        }
    }

    /**
     * Puts the chart calculation settings in force and loads the charts' data again with them; the caller stores
     * each option in the settings storage.
     */
    public static void savePeriodSettingsOptionsAndReloadCharts(Map<ChartSettings.Option, Object> options) {
        ChartSettings.set(options);
        DDSChartsControllerImpl.getInstance().reloadAllCharts();
    }
}
