/*
 * Builds the Swing menu items for a docking popup that act on one widget's dockable: undock,
 * arrange (tile), untile, clone, close, close others and close all. Most item listeners look up
 * the widget's tree through the framework facade by UUID only when the item is clicked, and do
 * nothing if no tree holds it. Subclasses implement build to choose and order these items. The
 * untile item stores a tree snapshot in the history manager before switching to a tabbed pane, and
 * each arrange item clears that snapshot after tiling.
 */
package com.dalralix.dds2.greed.gui.docking.popup;

import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.chart.FramesState;
import com.dalralix.dds2.greed.gui.component.chart.UndockedFramesController;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockable;
import com.dalralix.docking.framework.component.IDockingFrame;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.facade.IFrameworkFacade;
import com.dalralix.docking.framework.storage.history.IHistoryManager;
import com.dalralix.docking.framework.storage.snapshot.ISnapshotManager;
import com.dalralix.docking.framework.storage.snapshot.TreeSnapshot;
import com.dalralix.docking.framework.tree.IDockableTree;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.popup.CommonMenu;
import com.dalralix.ui.components.popup.CommonMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Helpers are protected so subclasses can reuse or override them; each returns one item whose
 * listener resolves tree and dockable at click time, so the action reflects where the dockable is
 * when clicked rather than when the menu was built.
 */
public abstract class AbstractDockablePopupMenuBuilder {

    /**
     * Implementations decide which helper items appear and in what order for the given dockable
     * and widget.
     */
    public abstract JPopupMenu build(IFrameworkFacade frameworkFacade, IComponentFacade componentFacade, IDockable dockable, IWidget widget);

    /**
     * On click the dockable is taken out of the tree that currently lists it and re-rendered, then
     * placed in a newly obtained undocked frame that is shown on a later event-queue pass.
     */
    protected JMenuItem buildUndockMenuItem(final IFrameworkFacade frameworkFacade, final IWidget widget) {
        JMenuItem undockMenuItem = new CommonMenuItem("undock.popup.menu.item"); // NON-NLS
        undockMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                UUID dockableID = widget.getUUID();
                IDockableTree dockableTree = frameworkFacade.getTreeForDockable(dockableID);
                if (dockableTree == null) {
                    return;
                }
                // The cast assumes every dockable in these trees is a ClientDockable; its content
                // supplies the container type used for the undocked frame below.
                ClientDockable dockable = (ClientDockable) dockableTree.getDockableByUUID(dockableID);
                // We actually don't know where this dockable located
                // We have to do that because dockable should be removed from it's old tree.
                List<IDockableTree> trees = frameworkFacade.getDockableTrees();
                // Only the first tree whose dockables include this one has it removed; if no tree
                // lists it, nothing is removed and the undock still goes ahead.
                for (IDockableTree tree : trees) {
                    if (tree.getAllTreeDockables().contains(dockable)) {
                        tree.removeDockable(dockable);
                        dockableTree.render();
                        break;
                    }
                }
                dockable.render();
                ClientFormLayoutManager layoutManager = (ClientFormLayoutManager)GreedContext.get("layoutManager");
                UndockedFramesController uFC= layoutManager.getUndockedFramesController();
                // The frame is requested with a freshly allocated frame id from IdManager and the
                // content's container type.
                final IDockingFrame dockableWindow = uFC.getUndockedFrameById(
                        IdManager.getInstance().getNextFrameId(), ((ClientDockable) dockable).getContent().getContainerType());
                // initFrame must run before the frame is made visible so the frame already holds
                // the dockable when shown.
                dockableWindow.initFrame(dockable);
                // Visibility is deferred to the event queue so it happens after the current action
                // handling has finished.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        dockableWindow.setVisible(true);
                    }
                });
            }
        });
        return undockMenuItem;
    }

    /**
     * Returns a submenu with three tiling items; the theme manager is told about the submenu so it
     * follows appearance theme changes.
     */
    protected JMenuItem buildArrangeMenu(final IFrameworkFacade frameworkFacade, final IWidget widget) {
        CommonMenu arrangeMenu = new CommonMenu("arrange.popup.menu.item"); // NON-NLS
        UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(arrangeMenu);
        JMenuItem tileOrdered = new CommonMenuItem(FramesState.ORDERED.getLabel());
        tileOrdered.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                UUID dockableID = widget.getUUID();
                final IDockableTree dockableTree = frameworkFacade.getTreeForDockable(dockableID);
                if (dockableTree == null) {
                    return;
                }
                // Tiling runs on a later event-queue pass; the tree was resolved at click time,
                // and the dockable is looked up again by the same UUID when the task runs.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        dockableTree.toTileOrdered(dockableTree.getDockableByUUID(dockableID));
                        // Clearing the tree's layout snapshot after tiling discards what the
                        // untile item stored for this tree.
                        clearHistorySnapshot(frameworkFacade, dockableTree);
                    }
                });
            }
        });
        JMenuItem tileHorizontal = new CommonMenuItem(FramesState.HORIZONTAL.getLabel());
        tileHorizontal.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                UUID dockableID = widget.getUUID();
                final IDockableTree dockableTree = frameworkFacade.getTreeForDockable(dockableID);
                if (dockableTree == null) {
                    return;
                }
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        dockableTree.toTileHorizontal(dockableTree.getDockableByUUID(dockableID));
                        clearHistorySnapshot(frameworkFacade, dockableTree);
                    }
                });
            }
        });
        JMenuItem tileVertical = new CommonMenuItem(FramesState.VERTICAL.getLabel());
        tileVertical.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                UUID dockableID = widget.getUUID();
                final IDockableTree dockableTree = frameworkFacade.getTreeForDockable(dockableID);
                if (dockableTree == null) {
                    return;
                }
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        dockableTree.toTileVertical(dockableTree.getDockableByUUID(dockableID));
                        clearHistorySnapshot(frameworkFacade, dockableTree);
                    }
                });
            }
        });

        // Items are added as ordered, vertical, horizontal, which differs from the order they were
        // created in.
        arrangeMenu.add(tileOrdered);
        arrangeMenu.add(tileVertical);
        arrangeMenu.add(tileHorizontal);
        return arrangeMenu;
    }

    /**
     * Besides the item, a refresh action is registered on popupMenu so its enabled state is
     * recomputed whenever the menu runs its refresh actions.
     */
    protected JMenuItem buildUntileMenuItem(final IFrameworkFacade frameworkFacade, final IWidget widget, final DockablePopupMenu popupMenu ) {
        CommonMenuItem menuItem =  new CommonMenuItem("untile.popup.menu.item"); // NON-NLS
        UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(menuItem);
        menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                UUID dockableID = widget.getUUID();
                IDockableTree dockableTree = frameworkFacade.getTreeForDockable(dockableID);
                if (dockableTree == null) {
                    return;
                }
                ISnapshotManager snapshotManager = frameworkFacade.getSnapshotManager();
                IHistoryManager historyManager = frameworkFacade.getHistoryManager();

                // SETTING NEW SNAPSHOT
                TreeSnapshot treeSnapshot = snapshotManager.saveTreeToSnapshot(dockableTree);
                historyManager.setLayoutSnapshot(dockableTree, treeSnapshot);
                IDockable dockable = dockableTree.getDockableByUUID(dockableID);
                dockableTree.toTabbedPane(dockable);
            }
        });
        popupMenu.addRefreshAction(new RefreshAction() {
            @Override
            public void refresh() {
                UUID dockableID = widget.getUUID();
                IDockableTree dockableTree = frameworkFacade.getTreeForDockable(dockableID);

                // Enabled only when the tree holds more than one dockable, e.g. a count of 1 gives
                // disabled and 2 gives enabled.
                menuItem.setEnabled(dockableTree.getTreeDockablesCount() > 1);
            }
        });
        return menuItem;
    }

    /**
     * The clone target depends on the current widget's container type: TOP clones the chart
     * through the chart tabs controller, BOTTOM clones the tester widget through the bottom
     * container controller, and any other type does nothing.
     */
    protected JMenuItem buildCloneMenuItem(final IFrameworkFacade frameworkFacade, final IWidget widget) {
        JMenuItem cloneMenuItem = new CommonMenuItem("clone.chart.popup.menu.item"); // NON-NLS
        cloneMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                UUID dockableID = widget.getUUID();
                IDockableTree dockableTree = frameworkFacade.getTreeForDockable(dockableID);
                if (dockableTree == null) {
                    return;
                }

                // The widget is re-read from the tree by UUID rather than taken from the captured
                // parameter, then its panel id is passed to the controller.
                IWidget currentWidget = (IWidget) dockableTree.getDockableByUUID(dockableID).getContent();
                int chartId = currentWidget.getPanelId();
                ClientFormLayoutManager clientFormLayoutManager = (ClientFormLayoutManager)GreedContext.get("layoutManager");
                if (currentWidget.getContainerType().equals(ContainerType.TOP)) {
                    clientFormLayoutManager.getChartTabsController().cloneChart(chartId);
                } else if (currentWidget.getContainerType().equals(ContainerType.BOTTOM)) {
                    clientFormLayoutManager.getBottomContainerController().cloneTesterWidget(chartId);
                }
            }
        });
        return cloneMenuItem;
    }

    /**
     * Unlike the other helpers, this one uses the dockable given at build time instead of a UUID
     * lookup.
     */
    protected JMenuItem buildCloseMenuItem(final IDockable dockable) {
        JMenuItem closeMenuItem = new CommonMenuItem("close.popup.menu.item"); // NON-NLS
        closeMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                IWidget widget = (IWidget) dockable.getContent();
                // beforeDispose is evaluated first, so it runs even when closing turns out not to
                // be allowed; the widget is closed only when both return true.
                if (widget.beforeDispose() && widget.isCloseAllowed()) {
                    GreedContext.getFramesController().closeWidget(widget.getUUID());
                }
            }
        });
        return closeMenuItem;
    }

    /**
     * Works on the dockables sharing the clicked dockable's current tab, excluding the clicked
     * one, in two passes: a veto pass, then a collect-and-close pass.
     */
    protected CommonMenuItem buildCloseOtherMenuItem(final IFrameworkFacade frameworkFacade, final IWidget widget) {
        CommonMenuItem closeOtherMenuItem = new CommonMenuItem("close.others.popup.menu.item"); // NON-NLS
        UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(closeOtherMenuItem);
        closeOtherMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                UUID dockableID = widget.getUUID();
                IDockableTree dockableTree = frameworkFacade.getTreeForDockable(dockableID);
                if (dockableTree == null) {
                    return;
                }
                IDockable dockable = dockableTree.getDockableByUUID(dockableID);
                List<IDockable> dockables = dockableTree.getCurrentTabDockables(dockable);

                // If any other widget's beforeDispose returns false, the whole action stops and
                // nothing is closed, even widgets already asked.
                for (IDockable d : dockables) {
                    if (d.equals(dockable)) {
                        continue;
                    }
                    // This loop-local widget shadows the method parameter; the clicked widget's
                    // UUID was already read above.
                    IWidget widget = (IWidget) d.getContent();
                    if (!widget.beforeDispose()) {return;}
                }

                // UUIDs are collected first and closed afterwards, so no widget is closed while
                // the dockables list is still being walked.
                List<UUID> uuidsToClose = new ArrayList<UUID>();
                for (IDockable d : dockables) {
                    if (d.equals(dockable)) {
                        continue;
                    }
                    IWidget widget = (IWidget) d.getContent();
                    // Widgets that refuse closing are skipped silently and stay open while the
                    // rest close.
                    if (widget.isCloseAllowed()) {
                        uuidsToClose.add(widget.getUUID());
                    }
                }
                for (UUID uuid : uuidsToClose) {
                    GreedContext.getFramesController().closeWidget(uuid);
                }
            }
        });
        return closeOtherMenuItem;
    }

    /**
     * Same two-pass flow as close others, but the clicked dockable is included, so every dockable
     * in the current tab is asked and closed.
     */
    protected JMenuItem buildCloseAllMenuItem(final IFrameworkFacade frameworkFacade, final IWidget widget) {
        CommonMenuItem closeAllMenuItem = new CommonMenuItem("close.all.popup.menu.item"); // NON-NLS
        UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(closeAllMenuItem);
        closeAllMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                UUID dockableID = widget.getUUID();
                IDockableTree dockableTree = frameworkFacade.getTreeForDockable(dockableID);
                if (dockableTree == null) {
                    return;
                }
                IDockable dockable = dockableTree.getDockableByUUID(dockableID);
                List<IDockable> dockables = dockableTree.getCurrentTabDockables(dockable);

                for (IDockable d : dockables) {
                    IWidget widget = (IWidget) d.getContent();
                    if (!widget.beforeDispose()) {return;}
                }

                List<UUID> uuidsToClose = new ArrayList<UUID>();
                for (IDockable d : dockables) {
                    IWidget widget = (IWidget) d.getContent();
                    if (widget.isCloseAllowed()) {
                        uuidsToClose.add(widget.getUUID());
                    }
                }
                for (UUID uuid : uuidsToClose) {
                    GreedContext.getFramesController().closeWidget(uuid);
                }
            }
        });
        return closeAllMenuItem;
    }

    /**
     * Drops the layout snapshot the untile item saved for this tree.
     */
    private void clearHistorySnapshot(IFrameworkFacade frameworkFacade, IDockableTree dockableTree) {
        IHistoryManager historyManager = frameworkFacade.getHistoryManager();
        historyManager.clearLayoutSnapshot(dockableTree);
    }
}
