package com.dalralix.dds2.greed.gui.component;

import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.BorderLayout;

import javax.swing.SwingConstants;

/**
 * A header line above a panel: its title, at the left or centred.
 */
public class HeaderPanel extends TransparentPanel {

    private static final long serialVersionUID = 1L;

    private final CommonLabel titleLabel;

    public HeaderPanel(String title, boolean centered) {
        super(new BorderLayout());
        titleLabel = new CommonLabel(title, centered ? SwingConstants.CENTER : SwingConstants.LEADING);
        add(titleLabel, BorderLayout.CENTER);
    }

    /** No caller hands in a row count, so with showRowCount too only the title shows. */
    public HeaderPanel(String title, boolean centered, boolean showRowCount) {
        this(title, centered);
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }
}
