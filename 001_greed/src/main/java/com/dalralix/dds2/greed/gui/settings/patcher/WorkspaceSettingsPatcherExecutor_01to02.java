/*
 * Moves the old bottom-frame settings into the frame-settings layout of widget and docking
 * sections. patch calls patchBottomFrames, which reads each child of the old bottom-frames node
 * and gives it a name-based UUID. fillWidget then writes a widget node for it, either under
 * ClientForm or under one newly numbered undocked frame. The UUIDs are joined with ';' into
 * dockable lists that become the root of each target's bottom docking tree, and both old
 * bottom-frame nodes are deleted afterwards. getClassNameByPanelId turns each numeric child key
 * into the panel class name stored in the widget's first entry.
 */
package com.dalralix.dds2.greed.gui.settings.patcher;

import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.dds2.greed.gui.settings.PreferencesStorage;

import java.util.UUID;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkspaceSettingsPatcherExecutor_01to02 implements IPatcherExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(WorkspaceSettingsPatcherExecutor_01to02.class);

    /**
     * Returns 0.2 whether or not a BackingStoreException was logged. The storage argument is not
     * used. Runtime exceptions, such as a NumberFormatException from a non-numeric frame key, are
     * not caught here.
     */
    @Override
    public double patch(final PreferencesStorage preferencesStorage) {
        try {
            patchBottomFrames();
        } catch (BackingStoreException e) {
            LOGGER.error(e.getLocalizedMessage(), e);
        }
        return 0.2d;
    }

    private void patchBottomFrames() throws BackingStoreException {
        Preferences bottomFramesNode = PreferenceUtils.getNode(SettingsNode.BOTTOM_FRAMES_PREF);

        int clientFormDockablesCount = 0;
        int undockedFrameDockablesCount = 0;

        final StringBuilder clientFormDockables = new StringBuilder();
        final StringBuilder undockedFrameDockables = new StringBuilder();

        final String[] childrenNames = bottomFramesNode.childrenNames();
        final Preferences clientFormWidgetSectionNode = PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS)
            .node("ClientForm").node(SettingsNode.WIDGET_SECTION.getTagTitle());

        Preferences undockedWidgetSectionNode = PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS);
        // Numbering starts at 1. The loop below raises it until no child of frame settings has
        // that name.
        int undockedId = 1;

        // find the first frame id that is not used yet
        String[] childrenNames1 = undockedWidgetSectionNode.childrenNames();
        // Finds the first free number. For example, children "ClientForm", "1" and "2" give
        // undockedId 3. The loop ends because childrenNames1 is finite.
        outer: while (true) {
            boolean contains = false;
            String stringId = String.valueOf(undockedId);
            for(String name: childrenNames1){
                if(name.equals(stringId)){
                    contains = true;
                    break;
                }
            }
            if(!contains){
                break outer;
            }
            undockedId++;
        }

        // node() creates the undocked frame node at once, even when no frame turns out to be
        // undocked. The else branch further down deletes it in that case.
        undockedWidgetSectionNode = undockedWidgetSectionNode.node(String.valueOf(undockedId)).node(SettingsNode.WIDGET_SECTION.getTagTitle());

        for (String key : childrenNames) {
            Preferences framePreferences = bottomFramesNode.node(key);
            boolean undocked = framePreferences.getBoolean("undocked", false);
            if (!undocked) {
                // nameUUIDFromBytes gives the same UUID for the same key bytes on every run. That
                // lets the nodeExists check skip frames that already have a widget node instead of
                // adding them twice.
                final UUID uuid = UUID.nameUUIDFromBytes(key.getBytes());
                if(!clientFormWidgetSectionNode.nodeExists(uuid.toString())){
                    // A separator goes before every id but the first, so three frames give
                    // "a;b;c".
                    if(clientFormDockablesCount > 0){
                        clientFormDockables.append(";");
                    }
                    clientFormDockables.append(uuid.toString());
                    clientFormDockablesCount++;

                    fillWidget(clientFormWidgetSectionNode, key, uuid);
                }
            } else {
                final UUID uuid = UUID.nameUUIDFromBytes(key.getBytes());
                if(!undockedWidgetSectionNode.nodeExists(uuid.toString())){
                    if(undockedFrameDockablesCount > 0){
                        undockedFrameDockables.append(";");
                    }
                    undockedFrameDockables.append(uuid.toString());
                    undockedFrameDockablesCount++;

                    fillWidget(undockedWidgetSectionNode, key, uuid);
                }
            }
        }

        // The ClientForm docking root is written only when at least one docked frame was added.
        if (clientFormDockablesCount > 0) {
            final Preferences dockingSectionNodeForClientForm = PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS)
                    .node("ClientForm").node(SettingsNode.DOCKING_SECTION.getTagTitle()).node("BottomContainer").node("tree").node("root");
            dockingSectionNodeForClientForm.put("dockableIds", clientFormDockables.toString());
            dockingSectionNodeForClientForm.put("position", "Center");
            dockingSectionNodeForClientForm.put("dividerLocation", "0.0");
            // count - 1 selects the last dockable appended. For example, three frames give "2".
            dockingSectionNodeForClientForm.put("selectedIndex", String.valueOf(clientFormDockablesCount - 1));
        }

        if(undockedFrameDockablesCount > 0){
            final Preferences undockedFrameNode = PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS).node(String.valueOf(undockedId));
            final Preferences dockingSectionNode = undockedFrameNode.node(SettingsNode.DOCKING_SECTION.getTagTitle())
                    .node("BottomContainer").node("tree").node("root");
            dockingSectionNode.put("dockableIds", undockedFrameDockables.toString());
            dockingSectionNode.put("position", "Center");
            dockingSectionNode.put("dividerLocation", "0.0");
            dockingSectionNode.put("selectedIndex", String.valueOf(undockedFrameDockablesCount - 1));
            // Marks the new frame as a BOTTOM container so it is restored as one.
            undockedFrameNode.put(SettingsNode.FRAME_CONTAINER_TYPE_KEY.getTagTitle(), ContainerType.BOTTOM.toString());
        } else {
            // Nothing was undocked, so the frame node that was created ahead of time is cleared
            // and removed again.
            final Preferences undockedFrameNode = PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS).node(String.valueOf(undockedId));
            PreferenceUtils.clearNode(undockedFrameNode);
            final Preferences settingsNode = PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS).node(String.valueOf(undockedId));
            settingsNode.removeNode();
        }

        // Both the bottom-frames pref node and the plain bottom-frames node are cleared and
        // removed. The second one is fetched afresh after the first is gone.
        PreferenceUtils.clearNode(bottomFramesNode);
        bottomFramesNode.removeNode();

        bottomFramesNode = PreferenceUtils.getNode(SettingsNode.BOTTOM_FRAMES);
        PreferenceUtils.clearNode(bottomFramesNode);
        bottomFramesNode.removeNode();
    }

    /**
     * Writes four children in fixed order, Entry_0 to Entry_3. They hold: "<uuid>.class" mapped to
     * "<PanelClass>.ID", then the uuid, then the original frame key as "id", then restorable =
     * true. The 02to03 step finds the class entry by that "<uuid>.class" key.
     */
    private void fillWidget(Preferences widgetSectionNode, String key, UUID uuid) throws BackingStoreException {
        final Preferences widgetNode = widgetSectionNode.node(uuid.toString());
        int entryIndex = 0;

        Preferences entryNode = widgetNode.node("Entry_" + (entryIndex));
        entryNode.put("Key", uuid.toString() + ".class");
        entryNode.put("Value", getClassNameByPanelId(key) + ".ID");
        entryIndex++;

        entryNode = widgetNode.node("Entry_" + (entryIndex));
        entryNode.put("Key", "uuid");
        entryNode.put("Value", uuid.toString());
        entryIndex++;

        entryNode = widgetNode.node("Entry_" + (entryIndex));
        entryNode.put("Key", "id");
        entryNode.put("Value", key);
        entryIndex++;

        entryNode = widgetNode.node("Entry_" + (entryIndex));
        entryNode.put("Key", "restorable");
        entryNode.put("Value", "true");
    }

    /**
     * Integer.valueOf throws NumberFormatException for a non-numeric key. Keys 0, 1 and 2 share
     * one class, while 3 and 6 each have their own. Any other number, such as 4, gets the default.
     */
    private String getClassNameByPanelId(String sId) {
        int id = Integer.valueOf(sId);
        switch (id) {
            case 0:
                return "BottomPanelWithProfitLossLabel";
            case 1:
                return "BottomPanelWithProfitLossLabel";
            case 2:
                return "BottomPanelWithProfitLossLabel";
            case 3:
                return "BottomPanelForMessages";
            case 6:
                return "BottomPanelWithoutProfitLossLabelForNews";
            default:
                return "BottomPanelWithoutProfitLossLabel";
        }
    }
}
