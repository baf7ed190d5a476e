/*
 * Shows a dialog for editing one connector bean's parameters. Construction builds the dialog,
 * makes a saved preset active if the controller finds one, fills the parameters panel from the
 * active preset and makes the dialog visible. The selected preset is always the bean's active
 * preset, and the presets panel is built but hidden, so the user cannot pick another preset. Save
 * copies the panel values into that preset, saves it as a one-element preset list and closes; the
 * close button only disposes.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab.preset.mq4;

import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.IPresetsController;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.PresetsDialog;
import com.dalralix.dds2.greed.util.GridBagLayoutHelper;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ConnectorPresetsDialog extends PresetsDialog<ConnectorPreset, ConnectorBean> {

    private static final long serialVersionUID = -3140843142949150189L;
    /**
     * Text shown in bold above the parameters; when it is null a fixed prompt is shown instead.
     */
    private String verificicationMessage;

    /**
     * The constructor itself shows the dialog, so the new instance is not kept.
     */
    public static void buildAndDisplay(ConnectorBean connectorBean, String message) {
        new ConnectorPresetsDialog(connectorBean, message);
    }

    private ConnectorPresetsDialog(ConnectorBean connectorBean, String message) {
        this.verificicationMessage = message;
        this.setBean(connectorBean);
        buildDialog(connectorBean, false);
        setTitle(LocalizationManager.getText("strategy.parameters.dialog.title"));

        // The cast always holds here, because getPresetsController in this class only ever creates
        // a ConnectorPresetsController.
        ConnectorPreset savedPreset = ((ConnectorPresetsController) getPresetsController()).getSavedPreset(connectorBean);

        if (savedPreset != null) {
            connectorBean.setActivePreset(savedPreset);
        }

        // getSelectedPreset reads the bean's active preset, so the panel shows the saved values
        // when one was found and the bean's default values otherwise.
        updateParametersPanel(getParametersPanel(), getSelectedPreset().getParameters());
        setVisible(true);
    }

    @Override
    protected ConnectorPreset getSelectedPreset() {
        return getBean().getActivePreset();
    }

    @Override
    protected IPresetsController<ConnectorPreset, ConnectorBean> getPresetsController() {
        // The controller is created on first use and reused by every later call.
        if (presetsController == null) {
            presetsController = new ConnectorPresetsController();
        }

        return presetsController;
    }

    @Override
    protected void buildButtonsPanel(boolean useReset) {

        JComponent buttonsPanel = new TransparentPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
        JButton setParamsButton = new CommonButton("save.button.text", CommonButton.ButtonType.BLUE);
        setParamsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Panel values must be written into the active preset before saving, because only
                // that single preset is passed to savePresets.
                getPresetsController().updatePreset(getParametersPanel(), getSelectedPreset());
                getPresetsController().savePresets(getBean(), new ArrayList<ConnectorPreset>() {
                    {
                        add(getSelectedPreset());
                    }
                });
                dispose();
            }
        });
        buttonsPanel.add(setParamsButton);

        JButton cancelButton = new CommonButton("menu.item.orders.manager.close", CommonButton.ButtonType.BLUE);
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        buttonsPanel.add(cancelButton);

        gbc.insets.top = 5;
        gbc.insets.bottom = 10;
        GridBagLayoutHelper.add(0, 3, 0, 0, 2, gbc, this.getContentPane(), buttonsPanel);
    }

    @Override
    protected JComponent getLabelsPanel() {
        JComponent labelsPanel = new TransparentPanel();
        labelsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));

        String labelText = verificicationMessage;
        // The fallback prompt is used only when no verification message was given.
        JLabel valLabel = new JLocalizableLabel(labelText != null ? labelText : "Select connector properties!");
        valLabel.setFont(valLabel.getFont().deriveFont(Font.BOLD));
        labelsPanel.add(valLabel);
        return labelsPanel;
    }

    /**
     * Builds the presets panel and hides it.
     */
    @Override
    protected JComponent buildPresetsPanel() {
        JComponent presetsPanel = super.buildPresetsPanel();
        // Preset selection is hidden, since this dialog always edits the bean's active preset.
        presetsPanel.setVisible(false);
        return presetsPanel;
    }

}
