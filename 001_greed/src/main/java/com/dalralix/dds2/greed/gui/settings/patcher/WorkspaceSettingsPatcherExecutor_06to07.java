package com.dalralix.dds2.greed.gui.settings.patcher;

import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.dds2.greed.gui.settings.PreferencesStorage;

import java.util.prefs.Preferences;

/**
 * From 0.7 the tick-button colour mode is kept per order-widget panel, under the key title plus the
 * panel id. The single value of older workspaces becomes the value of the first panel (id 0).
 */
public class WorkspaceSettingsPatcherExecutor_06to07 implements IPatcherExecutor {

    @Override
    public double patch(PreferencesStorage preferencesStorage) {
        Preferences workspaceSettings = PreferenceUtils.getNode(SettingsNode.WORKSPACE_SETTINGS);
        String oldKey = SettingsNode.WORKSPACE_TICK_BUTTONS_COLOR_MODE.getTagTitle();
        String mode = workspaceSettings.get(oldKey, null);
        if (mode != null) {
            String firstPanelKey = oldKey + 0L;
            if (workspaceSettings.get(firstPanelKey, null) == null) {
                workspaceSettings.put(firstPanelKey, mode);
            }
            workspaceSettings.remove(oldKey);
        }
        return 0.7;
    }
}
