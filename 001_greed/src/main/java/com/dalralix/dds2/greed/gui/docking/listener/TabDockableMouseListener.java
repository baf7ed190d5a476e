package com.dalralix.dds2.greed.gui.docking.listener;

import com.dalralix.dds2.greed.gui.docking.components.ClientDockableHeader;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;

/**
 * Bound to one tabbed pane of a docking area: while the mouse is over the pane every tab header
 * shows its undock and close buttons; once it leaves, only the selected tab keeps them.
 */
public class TabDockableMouseListener extends MouseAdapter {

    private final JTabbedPane tabbedPane;

    public TabDockableMouseListener(JTabbedPane tabbedPane) {
        this.tabbedPane = tabbedPane;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        setShowButtons(true);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Moving onto a tab header (a child of the pane) is no exit from the pane.
        if (!tabbedPane.contains(e.getPoint())) {
            setShowButtons(false);
        }
    }

    private void setShowButtons(boolean showButtons) {
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            Component header = tabbedPane.getTabComponentAt(i);
            if (header instanceof ClientDockableHeader) {
                ((ClientDockableHeader) header).setShowButtons(showButtons);
            }
        }
    }
}
