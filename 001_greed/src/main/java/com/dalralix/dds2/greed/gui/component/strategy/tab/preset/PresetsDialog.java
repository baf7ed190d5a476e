/*
 * Shows a StrategyParametersPanel under a choice of the bean's presets in a modal dialog;
 * subclasses supply the controller and call buildDialog, which sets the bean, lays out the rows
 * and fills the panel from the selected preset. Choosing a preset makes it the bean's active one
 * at once and refills the panel. OK writes the panel's values into the selected preset through the
 * controller and saves all presets; only then is confirmed set. Every refill packs the dialog, so
 * it resizes to the new rows.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab.preset;

import com.dalralix.dds2.greed.agent.strategy.bean.JFRunnableBean;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.agent.strategy.preset.JFRunnablePreset;
import com.dalralix.dds2.greed.gui.component.strategy.tab.parameter.IJFRunnableParamsPanel;
import com.dalralix.dds2.greed.gui.component.strategy.tab.parameter.StrategyParametersPanel;
import com.dalralix.dds2.greed.util.GridBagLayoutHelper;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * A modal dialog that edits the parameters of a strategy or plugin by preset: the preset is
 * chosen at the top, its values are edited below and kept with OK, which saves the presets.
 * Rows of the content: 0 labels, 1 presets, 2 parameters, 3 buttons.
 */
public abstract class PresetsDialog<P extends JFRunnablePreset, B extends JFRunnableBean<?, P>> extends JDialog {

    private static final long serialVersionUID = 1L;

    protected IPresetsController<P, B> presetsController;
    protected final GridBagConstraints gbc = new GridBagConstraints();
    private B bean;
    /**
     * The panel starts empty and is filled once buildDialog knows the selected preset.
     */
    private final StrategyParametersPanel parametersPanel = new StrategyParametersPanel(new ArrayList<>());
    private final JComboBox<P> presetsComboBox = new JComboBox<>();
    private boolean confirmed;

    protected PresetsDialog() {
        this(null);
    }

    protected PresetsDialog(Window owner) {
        // Being application-modal, setVisible(true) blocks until dispose, so callers can read
        // isConfirmed afterwards; closing the window disposes it with confirmed still false.
        super(owner, ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public B getBean() {
        return bean;
    }

    public void setBean(B bean) {
        this.bean = bean;
    }

    protected abstract IPresetsController<P, B> getPresetsController();

    protected void buildDialog(B bean, boolean useReset) {
        setBean(bean);
        getContentPane().setLayout(new GridBagLayout());
        gbc.insets = new Insets(5, 10, 5, 10);
        gbc.gridwidth = 1;
        GridBagLayoutHelper.add(0, 0, 1, 0, GridBagConstraints.HORIZONTAL, gbc, getContentPane(), getLabelsPanel());
        // The presets panel must be built before getSelectedPreset below, because building it
        // fills the combo; the parameters row fills both ways inside a scroll pane.
        GridBagLayoutHelper.add(0, 1, 1, 0, GridBagConstraints.HORIZONTAL, gbc, getContentPane(), buildPresetsPanel());
        GridBagLayoutHelper.add(0, 2, 1, 1, GridBagConstraints.BOTH, gbc, getContentPane(), new JScrollPane(parametersPanel));
        buildButtonsPanel(useReset);
        P selected = getSelectedPreset();
        // Null only when the combo is empty and the bean has no active preset.
        if (selected != null) {
            updateParametersPanel(parametersPanel, selected.getParameters());
        }
        pack();
        // Pack first, so that centring over the owner uses the final size.
        setLocationRelativeTo(getOwner());
    }

    /** Text above the presets; none by default. */
    protected JComponent getLabelsPanel() {
        return new TransparentPanel();
    }

    /** The choice of the bean's presets; choosing one makes it the active one. */
    protected JComponent buildPresetsPanel() {
        JComponent panel = new TransparentPanel(new FlowLayout(FlowLayout.LEFT));
        // Items are added before the listener exists, so the selections made while filling never
        // reach bean.setActivePreset.
        for (P preset : bean.getPresets()) {
            presetsComboBox.addItem(preset);
        }
        // An active preset that is not among the items leaves the combo on its first item.
        presetsComboBox.setSelectedItem(bean.getActivePreset());
        presetsComboBox.addActionListener(e -> {
            @SuppressWarnings("unchecked")
            P preset = (P) presetsComboBox.getSelectedItem();
            if (preset != null) {
                bean.setActivePreset(preset);
                updateParametersPanel(parametersPanel, preset.getParameters());
            }
        });
        panel.add(presetsComboBox);
        return panel;
    }

    @SuppressWarnings("unchecked")
    protected P getSelectedPreset() {
        P selected = (P) presetsComboBox.getSelectedItem();
        // With an empty combo, the bean's active preset stands in.
        return selected != null ? selected : bean.getActivePreset();
    }

    /** OK keeps the entered values in the preset and saves the presets; reset shows the preset's first values. */
    protected void buildButtonsPanel(boolean useReset) {
        JComponent buttons = new TransparentPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
        JButton okButton = new JButton(LocalizationManager.getText(getOkKey()));
        okButton.addActionListener(e -> {
            try {
                // The panel may throw IllegalArgumentException for text that is no value of its
                // type; the message is shown and the dialog stays open with nothing saved.
                getPresetsController().updatePreset(getParametersPanel(), getSelectedPreset());
            } catch (IllegalArgumentException ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage(), LocalizationManager.getText("error.title"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The preset stays active, the whole list is saved, and confirmed is set before
            // dispose so that the caller sees it once setVisible returns.
            bean.setActivePreset(getSelectedPreset());
            getPresetsController().savePresets(bean, bean.getPresets());
            confirmed = true;
            dispose();
        });
        buttons.add(okButton);
        if (useReset) {
            JButton resetButton = new JButton(LocalizationManager.getText("button.reset"));
            // Reset only refills the panel with the initial state's values; the preset itself
            // changes only with OK.
            resetButton.addActionListener(e -> updateParametersPanel(parametersPanel,
                    getSelectedPreset().getInitialState().getParameters()));
            buttons.add(resetButton);
        }
        JButton cancelButton = new JButton(LocalizationManager.getText("button.cancel"));
        cancelButton.addActionListener(e -> dispose());
        buttons.add(cancelButton);
        GridBagLayoutHelper.add(0, 3, 0, 0, GridBagConstraints.NONE, gbc, getContentPane(), buttons);
    }

    protected String getOkKey() {
        return "button.ok";
    }

    protected IJFRunnableParamsPanel getParametersPanel() {
        return parametersPanel;
    }

    protected void updateParametersPanel(IJFRunnableParamsPanel panel, List<ParameterLocal> parameters) {
        panel.updateParameters(parameters);
        // Packing after each refill lets the dialog grow or shrink with the number of parameter
        // rows.
        pack();
    }

    /** True when the dialog was closed with OK. */
    protected boolean isConfirmed() {
        return confirmed;
    }
}
