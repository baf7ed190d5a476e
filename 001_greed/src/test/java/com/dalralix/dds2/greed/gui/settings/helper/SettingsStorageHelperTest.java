/*
 * Round-trips a list, a set and a map through the settings storage helper under a cleared
 * user-preferences node named helperTest. Each element is written to and read from the node the
 * helper hands over, through a Writer or Reader. It also checks that saving a shorter list clean
 * leaves nothing of the earlier longer one.
 */
package com.dalralix.dds2.greed.gui.settings.helper;

import static org.junit.Assert.assertEquals;

import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.prefs.Preferences;

import org.junit.Test;

public class SettingsStorageHelperTest {

    /**
     * Writes one element under the key text of the node it is given; TEXT_READER reads the same
     * key back, getting null when it is absent.
     */
    private static final Writer<String> TEXT_WRITER = new Writer<String>() {
        @Override
        public void write(Preferences node, String text) {
            node.put("text", text);
        }
    };

    private static final Reader<String> TEXT_READER = new Reader<String>() {
        @Override
        public String read(Preferences node) {
            return node.get("text", null);
        }
    };

    @Test
    public void listsSetsAndMapsRoundTripAsEntryNodes() {
        Preferences parent = Preferences.userRoot().node("helperTest");
        // Cleared first, so entries left by an earlier run cannot show up in the loads.
        PreferenceUtils.clearNode(parent);
        ISettingsStorageHelper helper = new SettingsStorageHelper();

        List<String> list = new ArrayList<>();
        // Twelve items, item0 to item11; list equality checks that loadList gives them back in the
        // saved order.
        for (int i = 0; i < 12; i++) {
            list.add("item" + i);
        }
        helper.saveCleanList(parent.node("list"), list, TEXT_WRITER);
        assertEquals(list, helper.loadList(parent.node("list"), TEXT_READER));
        // a shorter list saved clean leaves nothing of the longer one
        helper.saveCleanList(parent.node("list"), Arrays.asList("a", "b"), TEXT_WRITER);
        assertEquals(Arrays.asList("a", "b"), helper.loadList(parent.node("list"), TEXT_READER));

        // Set equality ignores order, so any load order passes as long as all three come back.
        Set<String> set = new HashSet<>(Arrays.asList("x", "y", "z"));
        helper.saveCleanSet(parent.node("set"), set, TEXT_WRITER);
        assertEquals(set, helper.loadSet(parent.node("set"), TEXT_READER));

        Map<String, String> map = new HashMap<>();
        map.put("k1", "v1");
        map.put("k2", "v2");
        // Each map entry is stored as a Key and a Value in its node; the reader below rebuilds a
        // SimpleEntry from those same two keys.
        helper.saveCleanMap(parent.node("map"), map, new Writer<Entry<String, String>>() {
            @Override
            public void write(Preferences node, Entry<String, String> entry) {
                node.put("Key", entry.getKey());
                node.put("Value", entry.getValue());
            }
        });
        assertEquals(map, helper.loadMap(parent.node("map"), new Reader<Entry<String, String>>() {
            @Override
            public Entry<String, String> read(Preferences node) {
                return new AbstractMap.SimpleEntry<>(node.get("Key", null), node.get("Value", null));
            }
        }));
    }
}
