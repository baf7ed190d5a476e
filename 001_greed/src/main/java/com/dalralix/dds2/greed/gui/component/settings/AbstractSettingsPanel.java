package com.dalralix.dds2.greed.gui.component.settings;

import com.dalralix.ui.components.panel.TransparentPanel;

/**
 * A tab of the preferences window: it shows the stored settings, checks and applies the edited ones
 * and can go back to the defaults.
 */
public abstract class AbstractSettingsPanel extends TransparentPanel {

    private static final long serialVersionUID = 1L;

    private final SettingsTabbedFrame settingsTabbedFrame;

    protected AbstractSettingsPanel(SettingsTabbedFrame settingsTabbedFrame) {
        this.settingsTabbedFrame = settingsTabbedFrame;
    }

    public SettingsTabbedFrame getSettingsTabbedFrame() {
        return settingsTabbedFrame;
    }

    protected abstract void build();

    /** Shows the stored settings again. */
    public abstract void resetFields();

    public abstract boolean verifySettings();

    public abstract void applySettings();

    public abstract void resetToDefaults();
}
