/*
 * Modal dialog that hosts a ParametersOptimizationPanel for a strategy, filled in from the
 * supplied optimization data. The constructor builds the panel, loads the data into it, lays it
 * out, sizes the dialog by the current zoom ratio and shows it. Because the dialog is modal,
 * setVisible(true) blocks, so the constructor returns only after the dialog closes. Callers then
 * read the panel's result through getParameterOptimizationData().
 */
package com.dalralix.dds2.greed.gui.component.strategy.optimizer;

import com.dalralix.api.IStrategy;
import com.dalralix.dds2.greed.util.GridBagLayoutHelper;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.dialog.CommonDialog;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;

public class ParametersOptimizationDialog extends CommonDialog {

    private static final Dimension DEFAULT_SIZE = new Dimension(750, 500);

    private final Frame parent;
    private ParametersOptimizationPanel parametersOptimizationPanel;
    private ParameterOptimizationData parameterOptimizationData;

    public ParametersOptimizationDialog(Frame parent, IStrategy strategy, ParameterOptimizationData parameterOptimizationData) {
        super(parent, LocalizationManager.getText("strategy.parameters.dialog.title"), new Object[]{true});
        this.parent = parent;
        this.parameterOptimizationData = parameterOptimizationData;
        this.parametersOptimizationPanel = new ParametersOptimizationPanel(this, strategy);
        // The parameters must be loaded before initUI(), because initUI() shows the dialog modally
        // and blocks.
        parametersOptimizationPanel.setParameters(parameterOptimizationData);
        initUI();
    }

    public ParameterOptimizationData getParameterOptimizationData() {
        // Returns the panel's modal result, not the data passed to the constructor.
        return parametersOptimizationPanel.getModalResult();
    }

    private void initUI() {
        JComponent root = (JComponent) getContentPane();
        root.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        // This overrides the HORIZONTAL value set above, so the helper receives BOTH.
        gbc.fill = GridBagConstraints.BOTH;
        GridBagLayoutHelper.add(0, 0, 1.0D, 1.0D, gbc.fill, 1, 0, 10, 0, 0, gbc, root, parametersOptimizationPanel);

        setModal(true);
        setResizable(true);
        float zoomRatio = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio();
        // For example, a zoom ratio of 1.25 gives 937.5 by 625, which the int casts truncate to
        // 937 by 625.
        Dimension size = new Dimension((int) (DEFAULT_SIZE.width * zoomRatio), (int) (DEFAULT_SIZE.height * zoomRatio));
        this.setPreferredSize(size);
        pack();
        this.setLocationRelativeTo(parent);
        // This must be the last step, because a modal dialog blocks here until it is closed.
        this.setVisible(true);
    }
}
