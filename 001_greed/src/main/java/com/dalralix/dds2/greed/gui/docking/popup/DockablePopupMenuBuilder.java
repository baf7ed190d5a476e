/*
 * Builds the default right-click popup for a dockable: undock, arrange, close, close-other and
 * close-all items, made by helper methods of the abstract parent. Before each display, a refresh
 * action counts the dockables in the widget's current tab. When there are fewer than two, it
 * removes close-other and close-all and puts the untile item where the arrange item was. Once the
 * tab holds two or more again, it reverses the swap. ChartDockablePopupMenuBuilder extends this
 * class and overrides build with its own longer menu.
 */
package com.dalralix.dds2.greed.gui.docking.popup;

import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.facade.IFrameworkFacade;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.util.List;
import java.util.UUID;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class DockablePopupMenuBuilder extends AbstractDockablePopupMenuBuilder { 

    /**
     * Creates DockablePopupMenu, which will be shown on right click to 
     * the dockable which contains given widget
     * @param frameworkFacade instance of IFrameworkFacade
     * @param componentFacade instance of IComponentFacade
     * @param dockable which was right clicked
     * @param widget which was right clicked
     * @return JPopupMenu which will be shown
     */
    public JPopupMenu build(final IFrameworkFacade frameworkFacade, IComponentFacade componentFacade, IDockable dockable, IWidget widget) {
        final DockablePopupMenu popupMenu = new DockablePopupMenu();
        popupMenu.add(buildUndockMenuItem(frameworkFacade, widget));
        final JMenuItem arrangeMenuItem = buildArrangeMenu(frameworkFacade, widget);
        // Built but not added; the refresh action inserts it only when the widget is alone in its
        // tab.
        final JMenuItem untileMenuItem = buildUntileMenuItem(frameworkFacade, widget, popupMenu);
        popupMenu.add(arrangeMenuItem);
        popupMenu.addSeparator();
        popupMenu.add(buildCloseMenuItem(dockable));
        final JMenuItem closeOther = buildCloseOtherMenuItem(frameworkFacade, widget);
        final JMenuItem closeAll = buildCloseAllMenuItem(frameworkFacade, widget);
        popupMenu.add(closeOther);
        popupMenu.add(closeAll);
        popupMenu.addRefreshAction(new RefreshAction() {
            // Tracks which layout the menu is in, so each swap happens once per change in tab
            // size, not on every show.
            boolean wasRemoved = false;
            public void refresh() {
                UUID dockableID = widget.getUUID();
                IDockableTree tree = frameworkFacade.getTreeForDockable(dockableID);
                List<IDockable> dockables = tree.getCurrentTabDockables(tree.getDockableByUUID(dockableID));

                if (dockables.size() < 2) {
                    if (!wasRemoved) {
                        popupMenu.remove(closeOther);
                        popupMenu.remove(closeAll);
                        // The arrange item's index is read before removal so untile lands in the
                        // same slot, right after undock.
                        int index = popupMenu.getComponentIndex(arrangeMenuItem);
                        popupMenu.remove(arrangeMenuItem);
                        popupMenu.add(untileMenuItem, index);
                        wasRemoved = true;
                    }
                    
                } else if (wasRemoved) {
                    // The close items were last in the menu, so appending them restores their
                    // original order after the close item.
                    popupMenu.add(closeOther);
                    popupMenu.add(closeAll);
                    int index = popupMenu.getComponentIndex(untileMenuItem);
                    popupMenu.remove(untileMenuItem);
                    popupMenu.add(arrangeMenuItem, index);
                    wasRemoved = false;
                }
            }
        });
        return popupMenu;
    }
}
