/*
 * Holds a tick button color mode per panel id, with key 0 as the workspace default, and pushes
 * changes to listeners. loadMap seeds key 0 from workspace preferences and must run before lookups
 * for the stored default to apply; until then getModeForPanel falls back to MODE_6.
 * fireColorChanged updates the map and notifies listeners synchronously on the caller's thread.
 */
package com.dalralix.dds2.greed.service.handler.tickbutton;

import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMode;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

public class TickButtonColorController implements ITickButtonColorController {
    private List<ITickButtonColorListener> listeners;
    /**
     * A panel without its own key follows key 0.
     */
    private Map<Long, TickButtonColorMode> modes;

    public TickButtonColorController() {
        listeners = new ArrayList<ITickButtonColorListener>();
        modes = new HashMap<Long, TickButtonColorMode>();
    }

    public void loadMap() {
        Preferences workspaceSettingsNode = PreferenceUtils.getNode(SettingsNode.WORKSPACE_SETTINGS);
        // The key is the tag title followed by "0", since 0L concatenates as 0; when nothing is
        // stored, 6 gives MODE_6.
        int defaultMode = workspaceSettingsNode.getInt(SettingsNode.WORKSPACE_TICK_BUTTONS_COLOR_MODE.getTagTitle() + 0L, 6);
        modes.put(0L, intToMode(defaultMode));
    }

    public synchronized void addListener(ITickButtonColorListener widget) {
        if (!listeners.contains(widget)) {
            listeners.add(widget);
        }
    }

    public synchronized void removeListener(ITickButtonColorListener widget) {
        listeners.remove(widget);
    }

    public synchronized void fireColorChanged(long applicableId, TickButtonColorMode mode) {
        // A null mode deletes the panel's entry so it reverts to the default, and no event is
        // sent. Example: fireColorChanged(7, null) makes getModeForPanel(7) return key 0's mode.
        if (mode == null) {
            modes.remove(applicableId);
            return;
        }
        modes.put(applicableId, mode);
        TickButtonColorEvent event = new TickButtonColorEvent(applicableId, mode);
        // Listener exceptions are not caught, so one that throws skips the rest and reaches the
        // caller after the map has changed.
        for (ITickButtonColorListener listener : listeners) {
            listener.onTickButtonColorChanged(event);
        }
    }

    private TickButtonColorMode intToMode(int value) {
        switch (value) {
            case 1:
                return TickButtonColorMode.MODE_1;
            case 2:
                return TickButtonColorMode.MODE_2;
            case 3:
                return TickButtonColorMode.MODE_3;
            case 4:
                return TickButtonColorMode.MODE_4;
            case 5:
                return TickButtonColorMode.MODE_5;
            // Any value outside 1 to 5, including 0 and negatives, maps to MODE_6.
            case 6:
            default:
                return TickButtonColorMode.MODE_6;
        }
    }

    @SuppressWarnings("boxing")
    public synchronized TickButtonColorMode getModeForPanel(long orderPanelID) {
        // Lookup order is the panel's own entry, then key 0, then MODE_6.
        if (modes.containsKey(orderPanelID)) {
            return modes.get(orderPanelID);
        }
        if (modes.containsKey(0L)) {
            return modes.get(0L);
        }
        return intToMode(6);
    }

    public TickButtonColorMode getSelectedColorMode() {
        return getModeForPanel(0L);
    }


}
