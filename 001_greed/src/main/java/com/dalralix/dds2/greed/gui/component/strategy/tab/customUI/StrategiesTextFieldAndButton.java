/*
 * Lays out a given text field and button in one row: the field takes the centre and all spare
 * width, and the button keeps its preferred width at the east end, 2 pixels away.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab.customUI;

import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * A text field with a button at its right end.
 */
public class StrategiesTextFieldAndButton extends TransparentPanel {

    private static final long serialVersionUID = 1L;

    public StrategiesTextFieldAndButton(JTextField textField, JButton button) {
        super(new BorderLayout(2, 0));
        add(textField, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }
}
