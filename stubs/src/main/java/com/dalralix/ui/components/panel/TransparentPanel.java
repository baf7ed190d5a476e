// Stand-in for the UI library's transparent panel: a panel that does not paint its background.
package com.dalralix.ui.components.panel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class TransparentPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public TransparentPanel() {
        this(new FlowLayout());
    }

    public TransparentPanel(LayoutManager layout) {
        super(layout);
        setOpaque(false);
    }

    /** Minimum, preferred and maximum size at once. */
    public void setAllSizes(Dimension size) {
        setMinimumSize(size);
        setPreferredSize(size);
        setMaximumSize(size);
    }
}
