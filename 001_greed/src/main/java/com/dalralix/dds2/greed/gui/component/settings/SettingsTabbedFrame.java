package com.dalralix.dds2.greed.gui.component.settings;

import com.dalralix.ui.components.button.CommonButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The preferences window. Its settings panels report changes here; Apply is enabled while there
 * are changes that are not applied.
 */
public class SettingsTabbedFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    private final CommonButton applyButton = new CommonButton("button.apply", CommonButton.ButtonType.GREEN);

    public SettingsTabbedFrame() {
        applyButton.setEnabled(false);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(applyButton);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    public void settingsChanged(boolean changed) {
        applyButton.setEnabled(changed);
    }
}
