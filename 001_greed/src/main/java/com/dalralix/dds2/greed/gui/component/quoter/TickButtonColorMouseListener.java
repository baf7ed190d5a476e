package com.dalralix.dds2.greed.gui.component.quoter;

import com.dalralix.dds2.greed.gui.docking.popup.DockablePopupMenu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the tick-button colour menu of one order widget panel on a right click of a tick button.
 */
public class TickButtonColorMouseListener extends MouseAdapter {

    private final long panelId;

    /** The menu of the default slot 0. */
    public TickButtonColorMouseListener() {
        this(0L);
    }

    public TickButtonColorMouseListener(long panelId) {
        this.panelId = panelId;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    private void showPopup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        DockablePopupMenu popup = new DockablePopupMenu();
        new TickButtonColorPopupBuilder(panelId).fill(popup);
        popup.show(e.getComponent(), e.getX(), e.getY());
    }
}
