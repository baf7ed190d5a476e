/*
 * Shows a popup menu under a button on mouse release, or passes the release to a supplied adapter
 * instead; each event takes only one of the two paths.
 */
package com.dalralix.dds2.greed.gui.component.chart.buttons;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;

public class ButtonMouseListener extends MouseAdapter {

    private AbstractButton jButton;
    private JPopupMenu popupMenu;
    private MouseAdapter mouseAdapter;

    public ButtonMouseListener(AbstractButton drawingsJButton, JPopupMenu drawingsPopupMenu, MouseAdapter mouseAdapter) {
        this.jButton = drawingsJButton;
        this.popupMenu = drawingsPopupMenu;
        this.mouseAdapter = mouseAdapter;
    }

    public ButtonMouseListener(AbstractButton drawingsJButton, MouseAdapter mouseAdapter) {
        this(drawingsJButton, null, mouseAdapter);
    }

    public ButtonMouseListener(AbstractButton drawingsJButton, JPopupMenu drawingsPopupMenu) {
        this(drawingsJButton, drawingsPopupMenu, null);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // A non-null adapter fully replaces the popup behaviour.
        if (mouseAdapter == null) {
            process();
        } else {
            mouseAdapter.mouseReleased(e);
        }
    }

    private void process() {
        if (!jButton.isEnabled()) {
            return;
        }
        // Offsets are relative to the button, so a 24-pixel-high button opens the menu with its
        // top-left corner 24 pixels down, flush with the button's bottom-left edge.
        popupMenu.show(jButton, 0, jButton.getHeight());
    }
}
