package com.dalralix.dds2.greed.gui;

import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

/**
 * Makes java.util.prefs use the platform's file store (JForexPreferences); chosen at the start with
 * the system property java.util.prefs.PreferencesFactory.
 */
public class JForexPreferencesFactory implements PreferencesFactory {

    @Override
    public Preferences systemRoot() {
        return JForexPreferences.systemRoot;
    }

    @Override
    public Preferences userRoot() {
        return JForexPreferences.userRoot;
    }
}
