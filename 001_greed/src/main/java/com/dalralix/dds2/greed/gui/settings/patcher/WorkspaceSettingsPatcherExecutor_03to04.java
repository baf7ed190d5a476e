/*
 * Regroups each frame's settings under a subnode per container. backup copies every frame under
 * frame settings into the backup node, laid out as frame / container title / {docking section,
 * widget section]. restore then clears frame settings and deep-copies the backup over it.
 * ClientForm holds both a TOP and a BOTTOM container, so its widgets are sorted by which docking
 * tree lists their UUID, found through getWidgetsUUIDsFromDocking, loadRecursively and
 * createDockables. Every other frame goes whole into the single container named by its stored
 * container type. patch returns 0.4 whether or not a BackingStoreException was logged.
 */
package com.dalralix.dds2.greed.gui.settings.patcher;

import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.dds2.greed.gui.settings.PreferencesStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkspaceSettingsPatcherExecutor_03to04 implements IPatcherExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(WorkspaceSettingsPatcherExecutor_03to04.class);

    @Override
    public double patch(PreferencesStorage preferencesStorage) {
        try {
            divideWidgets();
        } catch (BackingStoreException e) {
            LOGGER.error(e.getLocalizedMessage(), e);
        }
        return 0.4d;
    }

    /**
     * backup must run first, because restore clears frame settings before copying the backup node
     * back.
     */
    private void divideWidgets() throws BackingStoreException {
        backup();
        restore();
    }

    private void restore() throws BackingStoreException {
        Preferences backupPrefs = PreferenceUtils.getNode(SettingsNode.BACKUP_NODE);
        Preferences frameSettings = PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS);
        PreferenceUtils.clearNode(frameSettings);
        PreferencesStorage.deepCopy(backupPrefs, frameSettings);
    }

    private void backup() throws BackingStoreException {
        Preferences backupPrefs = PreferenceUtils.getNode(SettingsNode.BACKUP_NODE);
        Preferences frameSettings = PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS);

        for (String frameIdS : frameSettings.childrenNames()) {
            Preferences frameId = frameSettings.node(frameIdS);
            Preferences backupId = backupPrefs.node(frameIdS);

            // The frame's own keys, such as the container type written by 01to02, are copied
            // first. They are kept even when the frame's sections are skipped below.
            for (String frameIdKey : frameId.keys()) {
                backupId.put(frameIdKey, frameId.get(frameIdKey, null));
            }

            if ("ClientForm".equals(frameIdS)) {
                Preferences dockingSection = frameId.node(SettingsNode.DOCKING_SECTION.getTagTitle());
                Preferences widgetSection = frameId.node(SettingsNode.WIDGET_SECTION.getTagTitle());

                Preferences backupTopContainer = backupId.node(ContainerType.TOP.getTitle());
                Preferences backupTopContainerDockingSection = backupTopContainer.node(SettingsNode.DOCKING_SECTION.getTagTitle());
                Preferences backupTopContainerWidgetSection = backupTopContainer.node(SettingsNode.WIDGET_SECTION.getTagTitle());
                Preferences topDockingContainer = dockingSection.node(ContainerType.TOP.getTitle());
                // The UUIDs are read from the live docking container before it is copied into the
                // backup.
                List<String> topUUIDs = getWidgetsUUIDsFromDocking(topDockingContainer);
                PreferencesStorage.deepCopy(topDockingContainer, backupTopContainerDockingSection);

                Preferences backupBottomContainer = backupId.node(ContainerType.BOTTOM.getTitle());
                Preferences backupBottomContainerDockingSection = backupBottomContainer.node(SettingsNode.DOCKING_SECTION.getTagTitle());
                Preferences backupBottomContainerWidgetSection = backupBottomContainer.node(SettingsNode.WIDGET_SECTION.getTagTitle());
                Preferences bottomDockingContainer = dockingSection.node(ContainerType.BOTTOM.getTitle());
                List<String> bottomUUIDs = getWidgetsUUIDsFromDocking(bottomDockingContainer);
                PreferencesStorage.deepCopy(bottomDockingContainer, backupBottomContainerDockingSection);

                String[] childrenNames = widgetSection.childrenNames();

                // A UUID listed in both trees goes to TOP only, since TOP is checked first. A UUID
                // in neither tree is only reported on stderr. It is never put in the backup, so it
                // is gone after restore.
                for (String uuid : childrenNames) {
                    if (topUUIDs.contains(uuid)) {
                        Preferences from = widgetSection.node(uuid);
                        Preferences to = backupTopContainerWidgetSection.node(uuid);
                        PreferencesStorage.deepCopy(from, to);
                    } else if (bottomUUIDs.contains(uuid)) {
                        Preferences from = widgetSection.node(uuid);
                        Preferences to = backupBottomContainerWidgetSection.node(uuid);
                        PreferencesStorage.deepCopy(from, to);
                    } else {
                        System.err.println("UUID with no docking info: " + uuid);
                    }
                }
            } else {
                Preferences dockingSection = frameId.node(SettingsNode.DOCKING_SECTION.getTagTitle());
                Preferences widgetSection = frameId.node(SettingsNode.WIDGET_SECTION.getTagTitle());
                // With no container type stored, only the frame-level keys copied above are kept.
                String containerTypeName = frameId.get(SettingsNode.FRAME_CONTAINER_TYPE_KEY.getTagTitle(), null);
                if (containerTypeName != null) {
                    ContainerType containerType;
                    try {
                        containerType = ContainerType.valueOf(containerTypeName);
                    } catch (Exception e) {
                        continue;
                    }
                    Preferences backupContainer = backupId.node(containerType.getTitle());
                    Preferences backupContainerDockingSection = backupContainer.node(SettingsNode.DOCKING_SECTION.getTagTitle());
                    Preferences backupContainerWidgetSection = backupContainer.node(SettingsNode.WIDGET_SECTION.getTagTitle());
                    Preferences dockingContainer = dockingSection.node(containerType.getTitle());
                    PreferencesStorage.deepCopy(dockingContainer, backupContainerDockingSection);
                    // The whole widget section moves into the one container, with no filtering by
                    // UUID.
                    PreferencesStorage.deepCopy(widgetSection, backupContainerWidgetSection);
                }
            }
        }

    }

    /**
     * Returns the root's ids first, then the subtrees depth-first, left before right. For example,
     * root "a;b", left "c" and right "d" give [a, b, c, d].
     */
    private List<String> getWidgetsUUIDsFromDocking(Preferences dockingSectionNode) throws BackingStoreException {
        List<String> uuids = new ArrayList<>();

        Preferences rootPrefs = dockingSectionNode.node(SettingsNode.DOCKING_SECTION_CONTAINER_TREE.getTagTitle()).node("root");
        uuids.addAll(createDockables(rootPrefs));
        uuids.addAll(loadRecursively(rootPrefs));

        return uuids;
    }

    private List<String> loadRecursively(Preferences preferences) throws BackingStoreException {
        List<String> uuids = new ArrayList<>();

        // node() creates a missing left or right child as a side effect.
        Preferences leftPrefs = preferences.node("left");
        Preferences rightPrefs = preferences.node("right");

        // A child with no keys counts as absent, and descent stops there even if that child has
        // children of its own.
        if (leftPrefs.keys().length != 0) {
            uuids.addAll(createDockables(leftPrefs));
            uuids.addAll(loadRecursively(leftPrefs));
        }

        if (rightPrefs.keys().length != 0) {
            uuids.addAll(createDockables(rightPrefs));
            uuids.addAll(loadRecursively(rightPrefs));
        }

        return uuids;
    }

    private List<String> createDockables(Preferences preferences) {
        final String dockableIds = preferences.get("dockableIds", null);
        // A stored literal "null" is treated the same as no value or an empty string.
        if (dockableIds == null || "null".equals(dockableIds) || dockableIds.isEmpty()) {
            return Collections.emptyList();
        }

        List<String> values = new ArrayList<>();
        // StringTokenizer skips empty tokens, so "a;;b" gives [a, b].
        StringTokenizer tokenizer = new StringTokenizer(dockableIds, ";");
        while (tokenizer.hasMoreElements()) {
            String dockableId = (String) tokenizer.nextElement();
            values.add(dockableId);
        }
        return values;
    }
}
