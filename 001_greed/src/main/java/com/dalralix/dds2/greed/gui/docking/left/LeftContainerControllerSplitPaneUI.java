/*
 * Flattens the left column's split panes: installUI removes the pane's border and sets a
 * three-pixel divider, and the divider made here paints nothing but a solid fill over its whole
 * area.
 */
package com.dalralix.dds2.greed.gui.docking.left;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Split pane UI of the left column: a flat divider, without border or arrow buttons, filled with
 * the panel background.
 */
public class LeftContainerControllerSplitPaneUI extends BasicSplitPaneUI {

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        // Both are set after super.installUI, so they replace the border and divider size that the
        // look and feel installed there.
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.setDividerSize(3);
    }

    @Override
    public BasicSplitPaneDivider createDefaultDivider() {
        BasicSplitPaneDivider divider = new BasicSplitPaneDivider(this) {
            private static final long serialVersionUID = 1L;

            @Override
            public void paint(Graphics g) {
                // The colour is looked up again on each paint; if the key is unset, the divider's
                // own background fills it instead.
                Color background = UIManager.getColor("CommonPanel.background");
                g.setColor(background != null ? background : getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
        };
        divider.setBorder(BorderFactory.createEmptyBorder());
        return divider;
    }
}
