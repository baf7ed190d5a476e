package com.dalralix.dds2.greed.gui.component.strategy.tab.preset;

import com.dalralix.dds2.greed.agent.strategy.bean.JFRunnableBean;
import com.dalralix.dds2.greed.agent.strategy.preset.JFRunnablePreset;
import com.dalralix.dds2.greed.gui.component.strategy.tab.parameter.IJFRunnableParamsPanel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;

/**
 * Chooses the preset of a strategy or plugin whose values a parameters panel edits: choosing one
 * applies it to the panel; after an edit the preset can be saved.
 */
public class PresetsPanel<P extends JFRunnablePreset, B extends JFRunnableBean<?, P>> extends TransparentPanel {

    private static final long serialVersionUID = 1L;

    private final B bean;
    private final IJFRunnableParamsPanel paramsPanel;
    private final IPresetsController<P, B> presetsController;
    private final JComboBox<P> presetsComboBox = new JComboBox<>();
    private final JButton saveButton = new JButton(LocalizationManager.getText("save.button.text"));

    /** Without a controller the presets are saved by the bean itself. */
    public PresetsPanel(B bean, IJFRunnableParamsPanel paramsPanel, IPresetsController<P, B> presetsController) {
        super(new FlowLayout(FlowLayout.LEFT));
        this.bean = bean;
        this.paramsPanel = paramsPanel;
        this.presetsController = presetsController;
        for (P preset : bean.getPresets()) {
            presetsComboBox.addItem(preset);
        }
        presetsComboBox.setSelectedItem(bean.getActivePreset());
        presetsComboBox.addActionListener(e -> showSelectedPreset());
        saveButton.setEnabled(false);
        saveButton.addActionListener(e -> save(getSelectedPreset()));
        add(presetsComboBox);
        add(saveButton);
    }

    @SuppressWarnings("unchecked")
    public P getSelectedPreset() {
        return (P) presetsComboBox.getSelectedItem();
    }

    /** The panel shows the values of the chosen preset. */
    private void showSelectedPreset() {
        P selected = getSelectedPreset();
        if (selected != null) {
            paramsPanel.updateParameters(selected.getParameters());
            saveButton.setEnabled(false);
        }
    }

    /** The chosen preset takes the values of the panel, as Save does. */
    public void applySelectedPreset() {
        P selected = getSelectedPreset();
        if (selected != null) {
            save(selected);
        }
    }

    /** A value was edited: the preset can be saved. */
    public void parameterChanged() {
        saveButton.setEnabled(getSelectedPreset() != null);
    }

    private void save(P preset) {
        preset.setStrategyParameters(paramsPanel.getParameters());
        if (presetsController != null) {
            presetsController.savePresets(bean, bean.getPresets());
        } else {
            bean.savePresets();
        }
        saveButton.setEnabled(false);
    }
}
