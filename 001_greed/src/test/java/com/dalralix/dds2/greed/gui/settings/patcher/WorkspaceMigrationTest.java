/*
 * Drives the workspace settings patchers against the user preferences root. The main test seeds an
 * unversioned layout of legacy nodes and runs the 0.0->0.1, 0.1->0.2, 0.3->0.4, 0.4->0.6 and
 * 0.6->0.7 patchers in turn. Each patcher returns the version it reaches, and the test checks
 * where the nodes went after every step. The 0.2->0.3 and 0.5->0.6 patchers are checked on their
 * own seeded stores. A last test checks what KnotModelCompare prunes and keeps, while the helpers
 * read frame settings whose widgets are keyed by name-based UUIDs.
 */
package com.dalralix.dds2.greed.gui.settings.patcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.dds2.greed.gui.settings.PreferencesStorage;

import java.util.UUID;
import java.util.prefs.Preferences;

import org.junit.Before;
import org.junit.Test;

public class WorkspaceMigrationTest {

    /**
     * One storage is passed to every patch call of a test; JUnit builds a new instance of the
     * class for each test method.
     */
    private final PreferencesStorage storage = new PreferencesStorage();
    private Preferences root;

    /**
     * Runs before each test and clears the whole user root, so every migration starts from an
     * empty store.
     */
    @Before
    public void emptyStore() {
        root = Preferences.userRoot();
        PreferenceUtils.clearNode(root);
    }

    /**
     * Name-based UUID of an old id string, so the same id always gives the same widget key, e.g.
     * uuid("7") for the old frame 7.
     */
    private static String uuid(String id) {
        return UUID.nameUUIDFromBytes(id.getBytes()).toString();
    }

    private static Preferences frames() {
        return PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS);
    }

    /**
     * Each Entry_n of a widget holds one attribute; the assertions read entry 0 for the widget
     * class, 1 for the type and 3 for the source path.
     */
    private static String entryValue(Preferences widgetSection, String id, int entry) {
        return widgetSection.node(uuid(id)).node("Entry_" + entry).get("Value", null);
    }

    @Test
    public void unversionedWorkspaceIsCarriedStepByStepToTheCurrentLayout() throws Exception {
        // Seeds the legacy alerts, strategies, bottom frames 0, 3, 6 and 8 (only 8 undocked),
        // common frames 7 (docked) and 5 (undocked), chart 5, two periods, a selected instrument
        // and one unknown root.
        root.node("jforex/alerts").put("a1", "x");
        root.node("jforex/strategies/7").put("strategySourceFileName", "/src/S.java");
        root.node("jforex/bottomFramesPref/0").putBoolean("undocked", false);
        root.node("jforex/bottomFramesPref/3").putBoolean("undocked", false);
        root.node("jforex/bottomFramesPref/6").putBoolean("undocked", false);
        root.node("jforex/bottomFramesPref/8").putBoolean("undocked", true);
        root.node("common/frames/7").putBoolean("undocked", false);
        root.node("common/frames/5").putBoolean("undocked", true);
        root.node("charts/5").put("instrument", "EUR/USD");
        root.node("common/WorkspaceSetings/WorkspaceOptions").putInt("tickButtonsColorMode", 3);
        root.node("common/periodSettings").put("size", "2");
        root.node("common/periodSettings/0").put("dataType", "TICKS");
        root.node("common/periodSettings/1").put("dataType", "TIME_PERIOD_AGGREGATION");
        root.node("client/selected_instruments/Entry_0").put("instrument", "EUR/USD");
        root.node("someOldTool").put("k", "v");

        // 0.0 -> 0.1: legacy roots move under the workspace node, old frames become widgets
        assertEquals(0.1, new WorkspaceSettingsPatcherExecutor_00to01().patch(storage), 0);
        assertFalse(root.nodeExists("jforex"));
        assertFalse(root.nodeExists("common"));
        assertFalse(root.nodeExists("someOldTool"));
        assertEquals("x", PreferenceUtils.getNode(SettingsNode.JFOREX_ALERTS).get("a1", null));
        assertEquals("EUR/USD", PreferenceUtils.getNode(SettingsNode.SELECTED_INSTRUMENTS).node("Entry_0").get("instrument", null));
        // Read as a string because Preferences keeps values as text, so the int 3 that was moved
        // shows as "3".
        assertEquals("3", PreferenceUtils.getNode(SettingsNode.WORKSPACE_SETTINGS).get("tickButtonsColorMode", null));
        assertFalse(PreferenceUtils.getNode(SettingsNode.COMMON).nodeExists("frames"));
        Preferences clientForm = frames().node("ClientForm");
        // The docked frame 7 becomes the only dockable of ClientForm's top container under its
        // UUID, and its widget carries the strategy type and source path.
        assertEquals(uuid("7"), clientForm.node("dockingSection/TopContainer/tree/root").get("dockableIds", null));
        assertEquals("STRATEGY", entryValue(clientForm.node("widgetSection"), "7", 1));
        assertEquals("/src/S.java", entryValue(clientForm.node("widgetSection"), "7", 3));
        // The undocked frame 5 gets a frame of its own, numbered 1, with a top container holding a
        // chart widget.
        assertEquals("TOP", frames().node("1").get("containerType", null));
        assertEquals("ChartPanel.ID", entryValue(frames().node("1/widgetSection"), "5", 0));

        // 0.1 -> 0.2: bottom panels become widgets; one that already exists is not listed again
        clientForm.node("widgetSection").node(uuid("3")).put("kept", "true");
        assertEquals(0.2, new WorkspaceSettingsPatcherExecutor_01to02().patch(storage), 0);
        // Docked bottom panels 0 and 6 are listed in order, while 3 is left out because a widget
        // for it already existed; the undocked 8 goes to a new frame 2.
        assertEquals(uuid("0") + ";" + uuid("6"), clientForm.node("dockingSection/BottomContainer/tree/root").get("dockableIds", null));
        assertEquals("BottomPanelWithProfitLossLabel.ID", entryValue(clientForm.node("widgetSection"), "0", 0));
        assertEquals("BOTTOM", frames().node("2").get("containerType", null));
        assertEquals(uuid("8"), frames().node("2/dockingSection/BottomContainer/tree/root").get("dockableIds", null));
        assertFalse(PreferenceUtils.getNode(SettingsNode.JFOREX).nodeExists("bottomFramesPref"));

        // 0.3 -> 0.4: docking and widgets of each frame go under their container
        assertEquals(0.4, new WorkspaceSettingsPatcherExecutor_03to04().patch(storage), 0);
        // ClientForm is looked up again after the move instead of reusing the earlier handle.
        clientForm = frames().node("ClientForm");
        assertFalse(clientForm.nodeExists("dockingSection"));
        assertEquals(uuid("7"), clientForm.node("TopContainer/dockingSection/tree/root").get("dockableIds", null));
        assertTrue(clientForm.node("TopContainer/widgetSection").nodeExists(uuid("7")));
        assertTrue(clientForm.node("BottomContainer/widgetSection").nodeExists(uuid("6")));
        // Widget 3 was not listed in the bottom container's dockableIds, so it is not carried
        // under that container.
        assertFalse(clientForm.node("BottomContainer/widgetSection").nodeExists(uuid("3")));
        assertEquals("ChartPanel.ID", entryValue(frames().node("1/TopContainer/widgetSection"), "5", 0));
        assertTrue(frames().node("2/BottomContainer/widgetSection").nodeExists(uuid("8")));

        // 0.4 -> 0.6: a Kagi period is added once; the colour of OHLC informers of version 1 goes
        Preferences drawings = PreferenceUtils.getNode(SettingsNode.CHARTS).node("5/drawings");
        drawings.node("d1").putInt("version", 1);
        drawings.node("d1").put("type", "OHLC_INFORMER");
        drawings.node("d1").put("color", "red");
        drawings.node("d2").putInt("version", 1);
        drawings.node("d2").put("type", "TEXT");
        drawings.node("d2").put("color", "red");
        assertEquals(0.6, new WorkspaceSettingsPatcherExecutor_04to06().patch(storage), 0);
        // Run a second time to show it repeats nothing: the period size stays 3 instead of growing
        // to 4.
        assertEquals(0.6, new WorkspaceSettingsPatcherExecutor_04to06().patch(storage), 0);
        Preferences periods = PreferenceUtils.getNode(SettingsNode.PERIOD_SETTINGS);
        // The size goes from 2 to 3, and the added period takes index 2 with a turnaround amount
        // of 1.
        assertEquals("3", periods.get("size", null));
        assertEquals("KAGI", periods.node("2").get("dataType", null));
        assertEquals(1, periods.node("2").getInt("kagiTurnaroundAmount", 0));
        // Only the version-1 OHLC_INFORMER drawing d1 loses its colour; the TEXT drawing d2 keeps
        // red.
        assertNull(drawings.node("d1").get("color", null));
        assertEquals("red", drawings.node("d2").get("color", null));

        // 0.6 -> 0.7: the one tick-button colour mode becomes that of the first order panel
        assertEquals(0.7, new WorkspaceSettingsPatcherExecutor_06to07().patch(storage), 0);
        Preferences workspaceSettings = PreferenceUtils.getNode(SettingsNode.WORKSPACE_SETTINGS);
        // The old key is removed and its value 3 moves to the key with suffix 0.
        assertNull(workspaceSettings.get("tickButtonsColorMode", null));
        assertEquals(3, workspaceSettings.getInt("tickButtonsColorMode0", 0));
    }

    /**
     * Writes a widget as Entry_0 holding the class key and value and Entry_1 holding the id key
     * and value, the shape the 0.2->0.3 patcher is fed here.
     */
    private static void widget(Preferences widgets, String name, String panelClass, String id) {
        widgets.node(name).node("Entry_0").put("Key", name + ".class");
        widgets.node(name).node("Entry_0").put("Value", panelClass);
        widgets.node(name).node("Entry_1").put("Key", "id");
        widgets.node(name).node("Entry_1").put("Value", id);
    }

    @Test
    public void version02TakesTheWidgetClassOfEachOldPanelAndDropsTheUnknown() throws Exception {
        Preferences widgets = frames().node("ClientForm").node("widgetSection");
        widget(widgets, "w1", "ChartPanel.ID", "5");
        widget(widgets, "w2", "BottomPanelWithProfitLossLabel.ID", "2");
        widget(widgets, "w3", "BottomPanelWithoutProfitLossLabel.ID", "6");
        // ChartPanel becomes ChartWidget and the bottom panel with a profit/loss label becomes
        // OrdersWidget; the one without that label is not mapped, so w3 is removed.
        assertEquals(0.3, new WorkspaceSettingsPatcherExecutor_02to03().patch(storage), 0);
        assertEquals("ChartWidget.ID", widgets.node("w1/Entry_0").get("Value", null));
        assertEquals("OrdersWidget.ID", widgets.node("w2/Entry_0").get("Value", null));
        assertFalse(widgets.nodeExists("w3"));
    }

    @Test
    public void version05MovesTheFramesOutOfTheirExtraLevel() throws Exception {
        // A frame nested under the extra level, and a key stored on that level itself, are both
        // expected one level up afterwards, with the level gone.
        frames().node("JForex/ClientForm").put("width", "800");
        frames().node("JForex").put("loose", "1");
        assertEquals(0.6, new WorkspaceSettingsPatcherExecutor_05to06().patch(storage), 0);
        assertEquals("800", frames().node("ClientForm").get("width", null));
        assertEquals("1", frames().get("loose", null));
        assertFalse(frames().nodeExists("JForex"));
    }

    @Test
    public void nodesAndKeysThatTheModelDoesNotListArePruned() throws Exception {
        Preferences clientForm = frames().node("ClientForm");
        clientForm.putInt("width", 800);
        clientForm.put("strayKey", "1");
        clientForm.node("strayNode/deeper").put("k", "v");
        clientForm.node("TopContainer/widgetSection/u1/Entry_0").put("Value", "ChartWidget.ID");
        frames().node("3/BottomContainer/dockingSection/tree/root").put("dockableIds", "u2");
        PreferenceUtils.getNode(SettingsNode.CLIENT).node("bogus").put("k", "v");
        PreferenceUtils.getNode(SettingsNode.JFOREX_ALERTS).node("anything/below").put("k", "v");

        // The model keeps listed keys such as width and the widget and docking paths under a
        // container. It removes strayKey, strayNode and the client's bogus child. Anything below
        // the alerts node stays.
        new KnotModelCompare(storage).compareWorkspace();

        assertEquals(800, clientForm.getInt("width", 0));
        assertNull(clientForm.get("strayKey", null));
        assertFalse(clientForm.nodeExists("strayNode"));
        assertEquals("ChartWidget.ID", clientForm.node("TopContainer/widgetSection/u1/Entry_0").get("Value", null));
        assertEquals("u2", frames().node("3/BottomContainer/dockingSection/tree/root").get("dockableIds", null));
        assertFalse(PreferenceUtils.getNode(SettingsNode.CLIENT).nodeExists("bogus"));
        assertEquals("v", PreferenceUtils.getNode(SettingsNode.JFOREX_ALERTS).node("anything/below").get("k", null));
    }
}
