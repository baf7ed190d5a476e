/*
 * Wraps the calculation settings panel in an inner tabbed pane and forwards the settings panel
 * calls to it. It adds a flag that records whether the calculation settings differ from the stored
 * ones. The flag is set from outside through setCalculationSettingsChanged and passed to the
 * preferences window by settingsChanged. Resetting or applying clears it.
 */
package com.dalralix.dds2.greed.gui.component.settings.period;

import com.dalralix.dds2.greed.gui.component.settings.AbstractSettingsPanel;
import com.dalralix.dds2.greed.gui.component.settings.SettingsTabbedFrame;
import com.dalralix.dds2.greed.gui.component.settings.period.panel.CalculationSettingsPanel;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

/**
 * The period tab of the preferences; its sub-tab "custom.calculation.settings" holds the calculation settings of the
 * price-aggregated periods.
 */
public class PeriodSettingsPanel extends AbstractSettingsPanel {

    private static final long serialVersionUID = 1L;

    private static final String CALCULATION_SETTINGS = "custom.calculation.settings";

    private final JTabbedPane tabbedPane = new JTabbedPane();
    private CalculationSettingsPanel calculationSettingsPanel;
    private boolean calculationSettingsChanged;

    public PeriodSettingsPanel(SettingsTabbedFrame settingsTabbedFrame) {
        super(settingsTabbedFrame);
        build();
    }

    @Override
    protected void build() {
        setLayout(new BorderLayout());
        calculationSettingsPanel = new CalculationSettingsPanel(CALCULATION_SETTINGS, getSettingsTabbedFrame(), this);
        // The same key localizes the sub-tab title, and setSelectedSubTab finds the tab again by
        // that localized title.
        tabbedPane.addTab(LocalizationManager.getText(CALCULATION_SETTINGS), calculationSettingsPanel);
        add(tabbedPane, BorderLayout.CENTER);
    }

    /** Shows the sub-tab of that title key, if there is one. */
    public void setSelectedSubTab(String titleKey) {
        // indexOfTab returns -1 when no tab has that title, for example for an unknown key, and
        // the current selection then stays.
        int index = tabbedPane.indexOfTab(LocalizationManager.getText(titleKey));
        if (index >= 0) {
            tabbedPane.setSelectedIndex(index);
        }
    }

    public boolean isCalculationSettingsChanged() {
        return calculationSettingsChanged;
    }

    public void setCalculationSettingsChanged(boolean calculationSettingsChanged) {
        this.calculationSettingsChanged = calculationSettingsChanged;
    }

    /** Tells the preferences window whether there is something to apply. */
    public void settingsChanged() {
        // Passes the flag as it is, so false disables Apply in the window.
        getSettingsTabbedFrame().settingsChanged(calculationSettingsChanged);
    }

    @Override
    public void resetFields() {
        calculationSettingsPanel.resetFields();
        // Cleared once the panel shows the stored values, since nothing is left to apply.
        calculationSettingsChanged = false;
    }

    @Override
    public boolean verifySettings() {
        return calculationSettingsPanel.verifySettings();
    }

    @Override
    public void applySettings() {
        calculationSettingsPanel.applySettings();
        // Cleared only after the calculation panel has stored its settings.
        calculationSettingsChanged = false;
    }

    @Override
    public void resetToDefaults() {
        calculationSettingsPanel.resetToDefaults();
    }
}
