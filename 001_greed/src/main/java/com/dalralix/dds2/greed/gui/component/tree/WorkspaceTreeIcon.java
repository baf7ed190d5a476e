package com.dalralix.dds2.greed.gui.component.tree;

import com.dalralix.ui.laf.ResizableIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * Tree icon of a strategy or plugin that marks its run state with a small dot in the lower right
 * corner: orange while initializing, green while running locally, blue while running remotely.
 */
public class WorkspaceTreeIcon extends ResizableIcon {

    private static final long serialVersionUID = 1L;

    public enum TreeIconMode {
        INITIALIZING(Color.ORANGE),
        RUNNING_LOCALLY(new Color(0, 160, 0)),
        RUNNING_REMOTELY(new Color(0, 90, 220));

        private final Color color;

        TreeIconMode(Color color) {
            this.color = color;
        }
    }

    private TreeIconMode mode;

    public WorkspaceTreeIcon(String name) {
        super(name);
    }

    /** Sets the run state to mark, or null for none. */
    public void setMode(TreeIconMode mode) {
        this.mode = mode;
    }

    @Override
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        super.paintIcon(c, g, x, y);
        if (mode != null) {
            int size = Math.max(4, getIconWidth() / 2);
            g.setColor(mode.color);
            g.fillOval(x + getIconWidth() - size, y + getIconHeight() - size, size, size);
        }
    }
}
