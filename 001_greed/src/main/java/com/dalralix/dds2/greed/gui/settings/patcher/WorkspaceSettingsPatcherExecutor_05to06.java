/*
 * Reverses the frame-settings nesting. Each child of the "JForex" node under frame settings is
 * deep-copied to a same-named child of the frame-settings node, then cleared and removed. The
 * "JForex" node's own keys are copied up, and the "JForex" node itself is deleted. A
 * BackingStoreException is logged, and 0.6 is still returned.
 */
package com.dalralix.dds2.greed.gui.settings.patcher;

import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.dds2.greed.gui.settings.PreferencesStorage;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 00.05 -- 00.06 migration - frame settings level up
 */
public class WorkspaceSettingsPatcherExecutor_05to06 implements IPatcherExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(WorkspaceSettingsPatcherExecutor_05to06.class);

    @Override
    public double patch(PreferencesStorage preferencesStorage) {
        try {
            frameSettingsLevelUp();
        } catch (BackingStoreException e) {
            LOGGER.error(e.getLocalizedMessage(), e);
        }
        return 0.6;
    }
    
    private void frameSettingsLevelUp() throws BackingStoreException {
        Preferences targetNode = PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS);
        Preferences fromNode = targetNode.node("JForex");
        for (String childName : fromNode.childrenNames()) {
            // A nested child also called "JForex" is not moved; it is removed together with its
            // parent at the end.
            if(!childName.equals("JForex")){
                Preferences targetChildNode = targetNode.node(childName);
                Preferences fromChildNode = fromNode.node(childName);
                PreferencesStorage.deepCopy(fromChildNode, targetChildNode);

                PreferenceUtils.clearNode(fromChildNode);
                fromChildNode.removeNode();
            }
        }
        for (String key : fromNode.keys()) {
            String value = fromNode.get(key, null);
            targetNode.put(key, value);
        }
        // Removal comes last because a removed Preferences node can no longer be read from.
        PreferenceUtils.clearNode(fromNode);
        fromNode.removeNode();
    }
}
