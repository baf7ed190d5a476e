/*
 * Checks that two user choices, a news filter and the platform time zone, survive a round trip
 * through the preferences file. Each test empties the user root, saves through the settings
 * storage, and then calls newLoad. newLoad flushes the root, clears it and refills it from the
 * file. Only after that does a fresh storage instance read the values back.
 */
package com.dalralix.dds2.greed.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalralix.api.INewsFilter;
import com.dalralix.api.JFCurrency;
import com.dalralix.api.JFTimeZone;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.dowjones.news.MarketNewsFilter;
import com.dalralix.dds2.greed.gui.component.menu.JFTimeZoneMenuItem;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.dds2.greed.gui.settings.PreferencesStorage;
import com.dalralix.dds2.greed.util.PlatformTimeZoneManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.Test;

public class PlatformChoicesStorageTest {

    /** Writes the store to its file, empties it and reads it back from the file alone. */
    private static void newLoad() throws Exception {
        Preferences userRoot = Preferences.userRoot();
        // The flush must come first: the file read on the next line would otherwise lack the
        // values saved just before.
        userRoot.flush();
        // The file lies in the directory named by the platform.preferences.dir system property, so
        // the test run must set that property.
        Preferences reloaded = new JForexPreferences(new File(System.getProperty("platform.preferences.dir"), "user.prefs"));
        // Emptying the live root before the copy ensures that anything read later came from the
        // file and not from memory.
        PreferenceUtils.clearNode(userRoot);
        // deepCopy puts the file's tree back into the root, so later storage instances read it as
        // they would after a start.
        PreferencesStorage.deepCopy(reloaded, userRoot);
    }

    @Test
    public void newsFilterSavedIsLoadedAgainAfterANewLoad() throws Exception {
        // Starting from an empty root makes the first load return null, so no filter was stored
        // before this test.
        PreferenceUtils.clearNode(Preferences.userRoot());
        ClientSettingsStorage storage = new ClientSettingsStorageImpl();
        assertNull(storage.load(INewsFilter.NewsSource.FXSPIDER_NEWS));
        MarketNewsFilter filter = new MarketNewsFilter();
        // The keyword holds a comma and a space, so the singleton set read back shows that it was
        // not split into parts.
        filter.setSelectedLanguages(new HashSet<>(Arrays.asList("en", "ja")));
        filter.getCountries().add(INewsFilter.Country.JP);
        filter.getKeywords().add("rate, decision");
        filter.getCurrencies().add(JFCurrency.getInstance("JPY"));
        storage.save(filter, INewsFilter.NewsSource.FXSPIDER_NEWS);
        newLoad();

        // A new storage instance can only see what the copied root holds.
        INewsFilter loaded = new ClientSettingsStorageImpl().load(INewsFilter.NewsSource.FXSPIDER_NEWS);
        // The cast assumes that a filter loaded for this source comes back as a MarketNewsFilter.
        assertEquals(new HashSet<>(Arrays.asList("en", "ja")), ((MarketNewsFilter) loaded).getSelectedLanguages());
        assertEquals(Collections.singleton(INewsFilter.Country.JP), loaded.getCountries());
        assertEquals(Collections.singleton("rate, decision"), loaded.getKeywords());
        assertEquals("JPY", loaded.getCurrencies().iterator().next().getCurrencyCode());
        assertNull("the calendar keeps its own filter", storage.load(INewsFilter.NewsSource.DJ_LIVE_CALENDAR));
    }

    @Test
    public void timeZoneChosenInTheMenuIsKeptAndAnnounced() throws Exception {
        PreferenceUtils.clearNode(Preferences.userRoot());
        // The storage is put in the shared context for the length of the test, and the finally
        // block removes it so later tests start without it.
        GreedContext.put(GreedContext.SETTINGS_STORAGE, new ClientSettingsStorageImpl());
        final List<JFTimeZone> announced = new ArrayList<>();
        // Every zone the manager announces is collected, so the list can show that one click
        // announced Tokyo exactly once.
        PlatformTimeZoneManager.add(announced::add);
        try {
            JFTimeZoneMenuItem item = new JFTimeZoneMenuItem(JFTimeZone.TOKYO);
            // doClick runs the item's action as a real click would, which covers selection,
            // announcement and saving.
            item.doClick();
            item.updateTime();
            assertTrue(item.isSelected());
            assertEquals(Collections.singletonList(JFTimeZone.TOKYO), announced);
            // The shared platform date format must switch to the Tokyo zone id, "Asia/Tokyo".
            assertEquals("Asia/Tokyo", GreedContext.PLATFORM_DATE_FORMAT.getTimeZone().getID());
            newLoad();
            // assertSame requires the very same constant back, not just an equal zone.
            assertSame(JFTimeZone.TOKYO, new ClientSettingsStorageImpl().restorePlatformJFTimeZone());
        } finally {
            GreedContext.put(GreedContext.SETTINGS_STORAGE, null);
        }
    }
}
