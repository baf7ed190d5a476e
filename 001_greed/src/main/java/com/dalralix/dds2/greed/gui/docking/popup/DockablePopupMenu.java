/*
 * Popup menu that keeps its refresh actions in a list and runs them in the order they were added
 * each time it is shown, so builders can adjust items before display.
 */
package com.dalralix.dds2.greed.gui.docking.popup;

import com.dalralix.ui.components.popup.CommonPopup;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class DockablePopupMenu extends CommonPopup {
    private List<RefreshAction> refreshActions = new ArrayList<RefreshAction>();
    
    public DockablePopupMenu() {
        super();
    }

    public void refresh() {
        // refresh menu
        for (RefreshAction action : refreshActions) {
            action.refresh();
        }
    }

    public void addRefreshAction(RefreshAction refreshAction) {
        refreshActions.add(refreshAction);
    }

    /**
     * Refreshing first means the added, removed or disabled items appear in this display.
     */
    public void show(Component invoker, int x, int y) {
        refresh();
        super.show(invoker, x, y);
    }

    
}
