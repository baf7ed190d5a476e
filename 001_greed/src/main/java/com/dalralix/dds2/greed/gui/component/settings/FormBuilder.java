package com.dalralix.dds2.greed.gui.component.settings;

import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Lays out a settings form on a panel with a grid-bag layout, row by row: a label first, then
 * fields; the last field of a row takes the rest of its width.
 */
public class FormBuilder {

    private final JPanel panel;
    private int row;
    private int column;

    public FormBuilder(JPanel panel) {
        this.panel = panel;
    }

    /** The label of the row, from a text key. */
    public void addFirstLocalizableLabel(String textKey) {
        column = 0;
        add(new JLocalizableLabel(textKey), 1, GridBagConstraints.NONE, 0);
    }

    public void addMiddleField(Component field) {
        add(field, 1, GridBagConstraints.NONE, 0);
    }

    public void addLastField(Component field) {
        add(field, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL, 1);
    }

    public void startNewRow() {
        row++;
        column = 0;
    }

    private void add(Component component, int gridwidth, int fill, double weightx) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = column++;
        constraints.gridy = row;
        constraints.gridwidth = gridwidth;
        constraints.fill = fill;
        constraints.weightx = weightx;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(2, 4, 2, 4);
        panel.add(component, constraints);
    }
}
