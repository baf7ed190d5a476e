/*
 * Checks that several kinds of client settings come back unchanged after the store is flushed to
 * its file, emptied and refilled from it. These are selected instruments, a widget's properties,
 * the what's-new version, and the HDM location and export delimiter. Values that were never saved
 * must come back as null or as their default. A node removed before the flush must stay gone.
 */
package com.dalralix.dds2.greed.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.dds2.greed.gui.settings.PreferencesStorage;

import java.awt.Point;
import java.io.File;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Properties;
import java.util.prefs.Preferences;

import org.junit.Test;

public class SettingsStorageTest {
    /**
     * A random id per run keeps this widget's node apart from nodes left by earlier runs.
     */
    private static final java.util.UUID WIDGET_ID = java.util.UUID.randomUUID();


    @Test
    public void valuesSavedThroughTheStorageAreRestoredAfterANewLoad() throws Exception {
        Preferences userRoot = Preferences.userRoot();
        // The test fails early unless the default preferences store is the file-backed one,
        // because the reload below reads that store's file.
        assertTrue("the build runs with the platform's preferences store", userRoot instanceof JForexPreferences);
        PreferenceUtils.clearNode(userRoot);

        ClientSettingsStorage storage = new ClientSettingsStorageImpl();
        storage.saveSelectedInstruments(EnumSet.of(Instrument.EURUSD, Instrument.USDJPY));
        Properties widget = new Properties();
        widget.setProperty("instrument", "EUR/USD");
        // The title holds '=', ':', a tab and a non-ASCII letter, all of which text property
        // formats escape, to check that they come back as typed.
        widget.setProperty("title", "a=b: c\td\u00e9");
        storage.save(WIDGET_ID, widget, storage.getWidgetsNode("ClientForm", "TopContainer"));
        storage.saveWhatsNewsVersion("2.1");
        storage.saveHDMLocation(new Point(10, 20));
        storage.saveHDMExportDelimiter(";");
        // A node is created and then removed before the flush, to check that the removal reaches
        // the file as well.
        userRoot.node("removed/soon").put("k", "v");
        userRoot.node("removed").removeNode();
        userRoot.flush();

        // a new load: the store is read back from its file alone
        Preferences reloaded = new JForexPreferences(new File(System.getProperty("platform.preferences.dir"), "user.prefs"));
        PreferenceUtils.clearNode(userRoot);
        // With the root emptied, a fresh storage finds no what's-new version, so the "2.1" read
        // later can only come from the file.
        assertNull(new ClientSettingsStorageImpl().getWhatsNewVersion());
        PreferencesStorage.deepCopy(reloaded, userRoot);

        ClientSettingsStorage restored = new ClientSettingsStorageImpl();
        // Both sides are wrapped in sets because the order of the restored instruments is not
        // checked.
        assertEquals(new HashSet<>(Arrays.asList(Instrument.EURUSD, Instrument.USDJPY)), new HashSet<>(restored.restoreSelectedInstruments()));
        assertEquals(widget, restored.load(WIDGET_ID, restored.getWidgetsNode("ClientForm", "TopContainer")));
        assertEquals("2.1", restored.getWhatsNewVersion());
        // Release notes version, HDM size and the release-notes flag were never saved, so they
        // must give null, null and the default true.
        assertNull(restored.getReleaseNotesVersion());
        assertTrue(restored.restoreReleaseNotesAndWhatsNewOn());
        assertEquals(new Point(10, 20), restored.restoreHDMLocation());
        assertNull(restored.restoreHDMSize());
        assertEquals(";", restored.restoreHDMExportDelimiter());
        assertFalse(userRoot.nodeExists("removed"));
    }
}
