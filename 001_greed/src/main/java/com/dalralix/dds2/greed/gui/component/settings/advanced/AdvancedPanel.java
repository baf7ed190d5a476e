/*
 * Shows the memory panel as the advanced tab and writes its three memory values into the launcher
 * settings bean held by the login dialog controller.
 */
package com.dalralix.dds2.greed.gui.component.settings.advanced;

import com.dalralix.dds2.greed.gui.component.settings.AbstractSettingsPanel;
import com.dalralix.dds2.greed.gui.component.settings.SettingsTabbedFrame;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogBean;

import java.awt.BorderLayout;

/**
 * The advanced tab of the preferences: the memory settings, which the launcher uses at the next
 * start.
 */
public class AdvancedPanel extends AbstractSettingsPanel {

    private static final long serialVersionUID = 1L;

    private final ILoginDialogController loginDialogController;
    private MemoryPanel memoryPanel;

    public AdvancedPanel(SettingsTabbedFrame settingsTabbedFrame, ILoginDialogController loginDialogController) {
        super(settingsTabbedFrame);
        this.loginDialogController = loginDialogController;
        // build creates memoryPanel before resetFields fills it with the stored values; in the
        // other order resetFields would meet a null field.
        build();
        resetFields();
    }

    @Override
    protected void build() {
        setLayout(new BorderLayout());
        memoryPanel = new MemoryPanel(loginDialogController, this);
        add(memoryPanel, BorderLayout.CENTER);
    }

    @Override
    public void resetFields() {
        memoryPanel.setValues();
    }

    @Override
    public boolean verifySettings() {
        // Nothing on this tab can be invalid, so it never blocks Apply.
        return true;
    }

    @Override
    public void applySettings() {
        // The bean is loaded fresh and only the three memory fields are changed, so every other
        // stored setting is saved back as it was loaded.
        LoginDialogBean bean = loginDialogController.loadAndGetSettings();
        bean.setUseSystemMaxHeapSize(memoryPanel.isUseSystemMaxHeapSize());
        bean.setMaxHeapSize(memoryPanel.getMaxHeapSize());
        bean.setShowJavaHeapSize(memoryPanel.isShowJavaHeapSize());
        loginDialogController.saveSettings(bean);
    }

    @Override
    public void resetToDefaults() {
        memoryPanel.setDefaultValues();
    }
}
