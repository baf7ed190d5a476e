/*
 * Assembles the popup for dockables in the bottom container: a clone item only for historical
 * tester widgets, an undock item, one slot that holds either the arrange submenu or the untile
 * item, and a close item when closing is allowed. A refresh action registered on the
 * DockablePopupMenu swaps the slot's item according to how many dockables share the current tab.
 * The clone helper is overridden so only bottom-container tester widgets are cloned.
 */
package com.dalralix.dds2.greed.gui.docking.popup;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.component.widget.tester.HistoricalTesterWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.facade.IFrameworkFacade;
import com.dalralix.docking.framework.tree.IDockableTree;
import com.dalralix.ui.components.popup.CommonMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.UUID;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Builds the popup menu for dockables of the bottom container.
 *
 */
public class BottomDockablePopupMenuBuilder extends AbstractDockablePopupMenuBuilder {

    @Override
    public JPopupMenu build(final IFrameworkFacade frameworkFacade, IComponentFacade componentFacade, final IDockable dockable, final IWidget widget) {

        // Declared final because the refresh actions below capture it.
        final DockablePopupMenu popupMenu = new DockablePopupMenu();
        if (widget instanceof HistoricalTesterWidget) {
            popupMenu.add(buildCloneMenuItem(frameworkFacade, widget));
            popupMenu.addSeparator();
        }
        popupMenu.add(buildUndockMenuItem(frameworkFacade, widget));
        final JMenuItem arrangeMenuItem = buildArrangeMenu(frameworkFacade, widget);
        // The untile item is built, which also registers its own refresh action, but it is not
        // added here; it only enters the menu through the swap below.
        final JMenuItem untileMenuItem = buildUntileMenuItem(frameworkFacade, widget, popupMenu);
        popupMenu.add(arrangeMenuItem);
        // wasRemoved records which item occupies the slot, so a swap happens only when the tab
        // size crosses the threshold. Example: one dockable in the tab puts untile where arrange
        // was; a later refresh with three puts arrange back at that index.
        popupMenu.addRefreshAction(new RefreshAction() {
            boolean wasRemoved = false;
            @Override
            public void refresh() {
                UUID dockableID = widget.getUUID();
                IDockableTree tree = frameworkFacade.getTreeForDockable(dockableID);
                // Unlike the item listeners, this lookup has no null check on the tree, so it
                // relies on the widget being in a tree when the refresh runs.
                List<IDockable> dockables = tree.getCurrentTabDockables(tree.getDockableByUUID(dockableID));
                if (dockables.size() < 2) {
                    if (!wasRemoved) {
                        // Reusing the removed item's index keeps the replacement in the same
                        // position among the other items.
                        int index = popupMenu.getComponentIndex(arrangeMenuItem);
                        popupMenu.remove(arrangeMenuItem);
                        popupMenu.add(untileMenuItem, index);
                        wasRemoved = true;
                    }
                } else {
                    if (wasRemoved) {
                        int index = popupMenu.getComponentIndex(untileMenuItem);
                        popupMenu.remove(untileMenuItem);
                        popupMenu.add(arrangeMenuItem, index);
                        wasRemoved = false;
                    }
                }
            }
        });
        // Close is offered only when the widget allows closing at build time; the close action
        // checks again at click time.
        if (widget.isCloseAllowed()) {
            popupMenu.addSeparator();
            // Close
            popupMenu.add(buildCloseMenuItem(dockable));
        }
        return popupMenu;
    }

    /**
     * Uses its own label key and clones only when the current widget is in the BOTTOM container;
     * other container types do nothing.
     */
    @Override
    protected JMenuItem buildCloneMenuItem(final IFrameworkFacade frameworkFacade, final IWidget widget) {
        JMenuItem cloneMenuItem = new CommonMenuItem("clone.tester.popup.menu.item"); // NON-NLS
        cloneMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                UUID dockableID = widget.getUUID();
                IDockableTree dockableTree = frameworkFacade.getTreeForDockable(dockableID);
                if (dockableTree == null) {
                    return;
                }

                // The widget is re-read by UUID at click time, and its panel id identifies which
                // tester widget is cloned.
                IWidget currentWidget = (IWidget) dockableTree.getDockableByUUID(dockableID).getContent();
                int panelId = currentWidget.getPanelId();
                ClientFormLayoutManager clientFormLayoutManager = (ClientFormLayoutManager)GreedContext.get("layoutManager");
                if (currentWidget.getContainerType().equals(ContainerType.BOTTOM)) {
                    clientFormLayoutManager.getBottomContainerController().cloneTesterWidget(panelId);
                }
            }
        });
        return cloneMenuItem;
    }
}
