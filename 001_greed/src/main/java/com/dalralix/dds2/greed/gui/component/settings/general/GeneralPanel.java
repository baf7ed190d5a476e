/*
 * Shows one check box for returning undocked frames and keeps its value in the workspace
 * preferences node, where a missing key counts as true.
 */
package com.dalralix.dds2.greed.gui.component.settings.general;

import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.component.settings.AbstractSettingsPanel;
import com.dalralix.dds2.greed.gui.component.settings.SettingsTabbedFrame;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.ui.components.checkbox.CommonCheckBox;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.FlowLayout;
import java.util.prefs.Preferences;

/**
 * The general tab of the preferences: the workspace settings, such as whether the widgets of a
 * closed undocked frame go back into the main window.
 */
public class GeneralPanel extends AbstractSettingsPanel {

    private static final long serialVersionUID = 1L;

    private CommonCheckBox returnUndockedFrames;

    public GeneralPanel(SettingsTabbedFrame settingsTabbedFrame) {
        super(settingsTabbedFrame);
        build();
        resetFields();
    }

    @Override
    protected void build() {
        setLayout(new FlowLayout(FlowLayout.LEFT));
        returnUndockedFrames = new CommonCheckBox(LocalizationManager.getText("preferences.workspace.return.undocked.frames"));
        // Apply is enabled only while the box differs from the stored value, so ticking the box
        // twice disables Apply again.
        returnUndockedFrames.addActionListener(e -> getSettingsTabbedFrame().settingsChanged(
            returnUndockedFrames.isSelected() != isReturnUndockedFrames()));
        add(returnUndockedFrames);
    }

    @Override
    public void resetFields() {
        returnUndockedFrames.setSelected(isReturnUndockedFrames());
    }

    @Override
    public boolean verifySettings() {
        return true;
    }

    @Override
    public void applySettings() {
        // Writes to the same node and key that isReturnUndockedFrames reads, so resetFields shows
        // this value afterwards.
        getWorkspaceSettings().putBoolean(SettingsNode.WORKSPACE_RETURN_UNDOCKED_FRAMES.getTagTitle(), returnUndockedFrames.isSelected());
    }

    @Override
    public void resetToDefaults() {
        // setSelected fires no action event, so the frame is not told and Apply stays as it was.
        returnUndockedFrames.setSelected(true);
    }

    private static boolean isReturnUndockedFrames() {
        // True is the default when the key has never been stored.
        return getWorkspaceSettings().getBoolean(SettingsNode.WORKSPACE_RETURN_UNDOCKED_FRAMES.getTagTitle(), true);
    }

    private static Preferences getWorkspaceSettings() {
        return PreferenceUtils.getNode(SettingsNode.WORKSPACE_SETTINGS);
    }
}
