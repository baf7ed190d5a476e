/*
 * Finds dockables by UUID or numeric id across the left, top and bottom layout trees and then the
 * undocked frames. It closes widgets, moving the active-widget selection to a neighbour first, and
 * routes undocking and undocked-frame closing to the controller for the widget's container type.
 * It also re-localizes every title. The client form and undocked-frames controller are fetched
 * once in the constructor and shared by all methods; clear() nulls both, so it must be the last
 * call.
 */
package com.dalralix.dds2.greed.service.handler.frame;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.chart.DockingUndockedJFrame;
import com.dalralix.dds2.greed.gui.component.chart.UndockedFramesController;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.docking.client.ClientDockableTree;
import com.dalralix.dds2.greed.gui.docking.client.ClientDockingManager;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockable;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockableHeader;
import com.dalralix.dds2.greed.gui.docking.controller.AbstractContainerController;
import com.dalralix.dds2.greed.gui.docking.listener.WidgetSelectionListener;
import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.tree.IDockableTree;
import com.dalralix.ui.l10n.LocalizationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class FramesController implements IFramesController {

    /**
     * Client GUI taken from GreedContext under "clientGui"; every layout lookup goes through its
     * layout manager.
     */
    private ClientForm clientForm;
    /**
     * Consulted only after the three layout trees miss, and localized after the docked titles.
     */
    private UndockedFramesController undockedFramesController;

    /**
     * GreedContext must already hold a ClientForm with a built layout manager, since both are
     * dereferenced here. The instance then registers itself with LocalizationManager.
     */
    public FramesController() {
        clientForm = (ClientForm) GreedContext.get("clientGui");
        undockedFramesController = clientForm.getLayoutManager().getUndockedFramesController();
        LocalizationManager.addLocalizable(this);
    }

    /**
     * Closes only when beforeDispose() returns true and isCloseAllowed() then also does; the &&
     * short-circuit skips isCloseAllowed() when beforeDispose() vetoes. Expects the manager at
     * index 0 of the lookup result and the dockable at index 1.
     */
    public void closeWidget(UUID uuid) {
        Object[] info = getInfoAboutDockable(uuid);
        ClientDockingManager manager = (ClientDockingManager) info[0];
        ClientDockableTree tree = manager.getDockableTree();
        ClientDockable dockable = (ClientDockable) info[1];

        if (dockable.getContent().beforeDispose() && dockable.getContent().isCloseAllowed()) {
            WidgetSelectionListener widgetSelectionListener = GreedContext.getWidgetSelectionListener();
            // The successor is chosen while the closing dockable is still in its tree. If none is
            // found, null clears the active widget.
            if (widgetSelectionListener.isCurrentActiveWidget(dockable.getContent())) {
                ClientDockable nextDockable = getNextDockable(tree, dockable);
                if (nextDockable != null) {
                    widgetSelectionListener.updateActiveWidget(nextDockable.getContent());
                } else {
                    widgetSelectionListener.updateActiveWidget(null);
                }
            }
            // Teardown runs in a fixed order: the content is disposed, the dockable is removed
            // from the docking framework, and only then is the content closed.
            dockable.getContent().dispose();

            DockingFramework.getInstance().getFrameworkFacade().removeDockable(dockable);

            dockable.getContent().close();
        }
    }

    /**
     * Searches the left, then top, then bottom tree and returns the first hit as {that tree's
     * docking manager, dockable}. For example, a UUID held only by the top tree gives {top
     * manager, dockable}. A UUID found in none of them is passed to the undocked-frames
     * controller, and its result is returned as is.
     */
    public Object[] getInfoAboutDockable(UUID uuid) {
        ClientDockableTree tree = clientForm.getLayoutManager().getLeftDockableTree();
        ClientDockable dockable = tree.getDockableByUUID(uuid);
        if (dockable != null) {
            return new Object[] {clientForm.getLayoutManager().getLeftDockingManager(), dockable};
        }
        tree = clientForm.getLayoutManager().getTopDockableTree();
        dockable = tree.getDockableByUUID(uuid);
        if (dockable != null) {
            return new Object[] {clientForm.getLayoutManager().getTopDockingManager(), dockable};
        }
        tree = clientForm.getLayoutManager().getBottomDockableTree();
        dockable = tree.getDockableByUUID(uuid);
        if (dockable != null) {
            return new Object[] {clientForm.getLayoutManager().getBottomDockingManager(), dockable};
        }
        return undockedFramesController.getInfoAboutDockable(uuid);
    }

    /**
     * Same search order and result shape as the UUID overload, keyed by numeric dockable id.
     */
    public Object[] getInfoAboutDockable(int id) {
        ClientDockableTree tree = clientForm.getLayoutManager().getLeftDockableTree();
        ClientDockable dockable = (ClientDockable) tree.getDockableByID(id);
        if (dockable != null) {
            return new Object[] {clientForm.getLayoutManager().getLeftDockingManager(), dockable};
        }
        tree = clientForm.getLayoutManager().getTopDockableTree();
        dockable = (ClientDockable) tree.getDockableByID(id);
        if (dockable != null) {
            return new Object[]{clientForm.getLayoutManager().getTopDockingManager(), dockable};
        }
        tree = clientForm.getLayoutManager().getBottomDockableTree();
        dockable = (ClientDockable) tree.getDockableByID(id);
        if (dockable != null) {
            return new Object[]{clientForm.getLayoutManager().getBottomDockingManager(), dockable};
        }
        return undockedFramesController.getInfoAboutDockable(id);
    }

    /**
     * The tree's own choice wins. Only when it has none and the tree's group is "ClientForm" does
     * the search fall back to the other containers in the order left, top, bottom, skipping the
     * closing dockable's own container. Otherwise a missing choice yields null.
     */
    private ClientDockable getNextDockable(ClientDockableTree tree, ClientDockable dockable) {
        ClientDockable nextDockable = tree.getNextFocusableDockableOnClose(dockable);
        if (nextDockable == null && "ClientForm".equals(tree.getGroup())) {
            if ("ClientForm".equals(tree.getGroup())) {
                if (!ContainerType.LEFT.equals(tree.getContainerType())) {
                    // Takes the last dockable in list order. If its header sits in a JTabbedPane,
                    // the dockable of that pane's selected tab replaces it, so the visible tab
                    // gets focus.
                    List<IDockable> dockables = clientForm.getLayoutManager().getLeftDockableTree().getAllTreeDockables();
                    if (dockables.size() > 0) {
                        nextDockable = (ClientDockable) dockables.get(dockables.size() - 1);
                        JTabbedPane tabbedPane = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, nextDockable.getHeader().getComponent());
                        if (tabbedPane != null) {
                            int selectedIndex = tabbedPane.getSelectedIndex();
                            ClientDockableHeader header = (ClientDockableHeader) tabbedPane.getTabComponentAt(selectedIndex);
                            nextDockable = header.getDockable();
                        }
                    }
                }
                if (nextDockable != null) {
                    return nextDockable;
                }
                // Reached when left gave nothing or was skipped. For example, closing the last
                // bottom widget with an empty left tree and three top dockables yields the top
                // pane's selected tab.
                if (!ContainerType.TOP.equals(tree.getContainerType())) {
                    List<IDockable> dockables = clientForm.getLayoutManager().getTopDockableTree().getAllTreeDockables();
                    if (dockables.size() > 0) {
                        nextDockable = (ClientDockable) dockables.get(dockables.size() - 1);
                        JTabbedPane tabbedPane = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, nextDockable.getHeader().getComponent());
                        if (tabbedPane != null) {
                            int selectedIndex = tabbedPane.getSelectedIndex();
                            ClientDockableHeader header = (ClientDockableHeader) tabbedPane.getTabComponentAt(selectedIndex);
                            nextDockable = header.getDockable();
                        }
                    }
                }
                if (nextDockable != null) {
                    return nextDockable;
                }
                // Last candidate; if the bottom tree is empty or skipped, null is returned.
                if (!ContainerType.BOTTOM.equals(tree.getContainerType())) {
                    List<IDockable> dockables = clientForm.getLayoutManager().getBottomDockableTree().getAllTreeDockables();
                    if (dockables.size() > 0) {
                        nextDockable = (ClientDockable) dockables.get(dockables.size() - 1);
                        JTabbedPane tabbedPane = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, nextDockable.getHeader().getComponent());
                        if (tabbedPane != null) {
                            int selectedIndex = tabbedPane.getSelectedIndex();
                            ClientDockableHeader header = (ClientDockableHeader) tabbedPane.getTabComponentAt(selectedIndex);
                            nextDockable = header.getDockable();
                        }
                    }
                }
                if (nextDockable != null) {
                    return nextDockable;
                }
            }
            return null;
        }
        return nextDockable;
    }

    /**
     * Does nothing when the widget forbids undocking; otherwise passes its panel id to its
     * container's controller, with TOP going to the chart tabs controller.
     */
    public void undockWidget(IWidget widget) {
        if (!widget.isUndockAllowed()) {
            return;
        }

        switch (widget.getContainerType()) {
            case LEFT:
                clientForm.getLayoutManager().getLeftContainerController().undockFrame(widget.getPanelId());
                break;
            case TOP:
                clientForm.getLayoutManager().getChartTabsController().undockFrame(widget.getPanelId());
                break;
            case BOTTOM:
                clientForm.getLayoutManager().getBottomContainerController().undockFrame(widget.getPanelId());
                break;
        }
    }

    /**
     * Uses the same container-type-to-controller mapping as undockWidget.
     */
    public void closeUndockedFrame(DockingUndockedJFrame frame) {
        ClientFormLayoutManager layoutManager = clientForm.getLayoutManager();
        AbstractContainerController containerController = null;

        switch (frame.getContainerType()) {
            case LEFT:
                containerController = layoutManager.getLeftContainerController();
                break;
            case TOP:
                containerController = layoutManager.getChartTabsController();
                break;
            case BOTTOM:
                containerController = layoutManager.getBottomContainerController();
                break;
        }
        containerController.undockedJFrameClosing(frame);
    }

    /**
     * Scans every tree the docking framework lists, in its order, and returns the first dockable
     * with the id, or null. Unlike getInfoAboutDockable, it returns no manager, and each listed
     * tree must be a ClientDockableTree for the cast.
     */
    public ClientDockable getDockableById(int id) {
        for (IDockableTree tree : DockingFramework.getInstance().getFrameworkFacade().getDockableTrees()) {
            ClientDockableTree dockableTree = (ClientDockableTree) tree;
            ClientDockable dockable = (ClientDockable)dockableTree.getDockableByID(id);
            if (dockable != null) {
                return dockable;
            }
        }
        return null;
    }

    /**
     * The other methods dereference these fields, so none may be called afterwards.
     */
    public void clear() {
        clientForm = null;
        undockedFramesController = null;
    }

    /**
     * A new list is built on each call, so changing it leaves the trees' own lists untouched.
     */
    public List<IDockable> getAllDockables() {
        List<IDockable> dockables = new ArrayList<IDockable>();
        for (IDockableTree dockableTree : DockingFramework.getInstance().getFrameworkFacade().getDockableTrees()) {
            dockables.addAll(dockableTree.getAllTreeDockables());
        }
        return dockables;
    }

    /**
     * Each dockable's content must be an IWidget. Its re-localized title is copied onto the
     * dockable header, and undocked frames are localized last.
     */
    public void localize() {
        for (IDockable dockable: getAllDockables()) {
            IWidget widget = (IWidget) dockable.getContent();
            widget.localizeTitle();
            dockable.getHeader().setTitle(widget.getTitle());
        }
        undockedFramesController.localize();
    }
}
