/*
 * Holds one replaceable buttons component inside a panel drawn with the toolbar background, and
 * setButtonsPanel swaps in a new one in place of the old.
 */
package com.dalralix.dds2.greed.gui.component.widget;

import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.JComponent;

/**
 * <p>
 * Panel that contains buttons panel.
 * </p>
 *
 */
public class WidgetToolbar extends CommonPanel {

    private JComponent buttonsToolbar;

    public WidgetToolbar() {
        super();
        setLayout(new GridBagLayout());
        setLafPropertyBackground("CommonPanel.toolbar");

        GridBagConstraints gbc = new GridBagConstraints();

        buttonsToolbar = new TransparentPanel();
        // A GridLayout built with no arguments lays out one row with a column for each component,
        // so the single buttons panel fills the whole area.
        buttonsToolbar.setLayout(new GridLayout());

        // Only the later values, column 0 and row 1, reach add, and with a single child the row
        // number does not change where it sits.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        add(buttonsToolbar, gbc);
    }

    public void setButtonsPanel(JComponent buttonsPanel) {

        // A null argument keeps the current buttons, and any other value replaces them entirely.
        if (buttonsPanel != null) {
            buttonsToolbar.removeAll();
            buttonsToolbar.add(buttonsPanel);
        }
    }
}
