/*
 * Builds the right-click popup for a dockable that holds a chart: the shared docking items from
 * the parent builders plus clone, clear, template and restore-last-closed items. Each chart action
 * looks up the widget's UUID in the framework facade to find its dockable and panel id at click
 * time. It then hands that id to the charts controller or to the layout manager's chart tabs
 * controller, both fetched from GreedContext. A refresh action runs before each display and
 * rearranges items according to how many dockables share the chart's tab. It also enables
 * restore-last-closed only when the chart tabs controller allows it.
 */
package com.dalralix.dds2.greed.gui.docking.popup;

import com.dalralix.charts.main.interfaces.DDSChartsController;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.component.widget.chart.ChartWidget;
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
 * Creates DockablePopupMenu for dockables which contains ChartWidget
 */
public class ChartDockablePopupMenuBuilder extends DockablePopupMenuBuilder {
    /**
     * Creates DockablePopupMenu, which will be shown on right click to 
     * the dockable which contains given charts panel
     * @param frameworkFacade instance of IFrameworkFacade
     * @param componentFacade instance of IComponentFacade
     * @param dockable which was right clicked
     * @param widget which was right clicked
     * @return JPopupMenu which will be shown
     */
    public JPopupMenu build(final IFrameworkFacade frameworkFacade, IComponentFacade componentFacade, IDockable dockable, IWidget widget) {
        // The cast throws ClassCastException if the builder is handed any widget other than a
        // ChartWidget.
        final ChartWidget chartWidget = (ChartWidget) widget;
        final DockablePopupMenu popupMenu = new DockablePopupMenu();
        popupMenu.add(buildUndockMenuItem(frameworkFacade, widget));
        JMenuItem arrangeMenuItem = buildArrangeMenu(frameworkFacade, widget);
        // The untile item is built but not added; it enters the menu only when the refresh action
        // swaps it in for the arrange item.
        final JMenuItem untileMenuItem = buildUntileMenuItem(frameworkFacade, widget, popupMenu);
        popupMenu.add(arrangeMenuItem);
        popupMenu.addSeparator();
        JMenuItem cloneMenuItem = buildCloneMenuItem(frameworkFacade, widget);
        // Historical tester charts still show the clone item, but it is disabled.
        if (chartWidget.isHistoricalTesterChart()) {
            cloneMenuItem.setEnabled(false);
        }
        popupMenu.add(cloneMenuItem);
        popupMenu.add(buildClearMenuItem(frameworkFacade, widget));
        popupMenu.add(buildSaveTemplateMenuItem(frameworkFacade, widget));
        popupMenu.add(buildOpenTemplateMenuItem(frameworkFacade, widget));
        popupMenu.addSeparator();
        // These items are held in final locals so the refresh action can remove, re-add or
        // re-enable the same instances later.
        final JMenuItem restoreLastClosed = buildRestoreLastClosed(frameworkFacade, widget);
        final JMenuItem closeOther = buildCloseOtherMenuItem(frameworkFacade, widget);
        final JMenuItem closeAll = buildCloseAllMenuItem(frameworkFacade, widget);
        popupMenu.add(restoreLastClosed);
        popupMenu.add(buildCloseMenuItem(dockable));
        popupMenu.add(closeOther);
        popupMenu.add(closeAll);
        popupMenu.addRefreshAction(new RefreshAction() {
            // Whether the menu is in its single-dockable layout; the same instance runs on every
            // show, so this flag stops items being removed or added twice.
            boolean wasRemoved = false;
            public void refresh() {
                UUID dockableID = widget.getUUID();
                IDockableTree tree = frameworkFacade.getTreeForDockable(dockableID);
                List<IDockable> dockables = tree.getCurrentTabDockables(tree.getDockableByUUID(dockableID));

                // With fewer than two dockables in the tab, close-other and close-all are dropped
                // and untile takes the arrange item's slot, whose index is read before removal.
                if (dockables.size() < 2) {
                    if (!wasRemoved) {
                        popupMenu.remove(closeOther);
                        popupMenu.remove(closeAll);
                        int index = popupMenu.getComponentIndex(arrangeMenuItem);
                        popupMenu.remove(arrangeMenuItem);
                        popupMenu.add(untileMenuItem, index);
                        wasRemoved = true;
                    }
                    
                } else if (wasRemoved) {
                    // Appending restores the built order, because close-other and close-all were
                    // the last two items and go back after the close item.
                    popupMenu.add(closeOther);
                    popupMenu.add(closeAll);
                    int index = popupMenu.getComponentIndex(untileMenuItem);
                    popupMenu.remove(untileMenuItem);
                    popupMenu.add(arrangeMenuItem, index);
                    wasRemoved = false;
                }
                
                // The layout manager is looked up on every refresh, so the enabled state reflects
                // the chart tabs controller at show time.
                ClientFormLayoutManager clientFormLayoutManager = (ClientFormLayoutManager)GreedContext.get("layoutManager");
                restoreLastClosed.setEnabled(clientFormLayoutManager.getChartTabsController().canRestoreLastClosed());
            }
        });
        return popupMenu;
    }
    
    /**
     * Clear deletes every indicator the charts controller reports for the panel, removes all
     * drawings and turns off vertical chart movement, all keyed by the panel id found at click
     * time.
     */
    private JMenuItem buildClearMenuItem(final IFrameworkFacade frameworkFacade, final IWidget widget) {
        JMenuItem clearMenuItem = new CommonMenuItem("item.clear.chart");
        clearMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                UUID dockableID = widget.getUUID();
                IDockableTree dockableTree = frameworkFacade.getTreeForDockable(dockableID);
                // If the facade has no tree for this UUID, the click does nothing.
                if (dockableTree == null) return;
                IDockable dockable = dockableTree.getDockableByUUID(dockableID);
                int id = ((IWidget) dockable.getContent()).getPanelId();
                DDSChartsController ddsChartsController = (DDSChartsController) GreedContext.get("chartsController");
                ddsChartsController.deleteIndicators(id, ddsChartsController.getIndicators(id));
                ddsChartsController.removeAllDrawings(id, true);
                ddsChartsController.setVerticalChartMovementEnabled(id, false);
            }
        });
        return clearMenuItem;
    }
        
    /**
     * Resolves the panel id the same way as clear and asks the chart tabs controller to save a
     * template for it.
     */
    private JMenuItem buildSaveTemplateMenuItem(final IFrameworkFacade frameworkFacade, final IWidget widget) {
        JMenuItem saveTemplateMenuItem = new CommonMenuItem("save.template.popup.menu.item");
        saveTemplateMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                UUID dockableID = widget.getUUID();
                IDockableTree dockableTree = frameworkFacade.getTreeForDockable(dockableID);
                if (dockableTree == null) return;
                IDockable dockable = dockableTree.getDockableByUUID(dockableID);
                int id = ((IWidget) dockable.getContent()).getPanelId();
                
                ClientFormLayoutManager clientFormLayoutManager = (ClientFormLayoutManager)GreedContext.get("layoutManager");
                clientFormLayoutManager.getChartTabsController().saveTemplate(id);
            }
        });
        return saveTemplateMenuItem;        
    }
    
    /**
     * Resolves the panel id and asks the chart tabs controller to open a template onto that panel.
     */
    private JMenuItem buildOpenTemplateMenuItem(final IFrameworkFacade frameworkFacade, final IWidget widget) {
        JMenuItem openTemplateMenuItem = new CommonMenuItem("open.template.popup.menu.item");
        openTemplateMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                UUID dockableID = widget.getUUID();
                IDockableTree dockableTree = frameworkFacade.getTreeForDockable(dockableID);
                if (dockableTree == null) return;
                IDockable dockable = dockableTree.getDockableByUUID(dockableID);
                int id = ((IWidget) dockable.getContent()).getPanelId();
                
                ClientFormLayoutManager clientFormLayoutManager = (ClientFormLayoutManager)GreedContext.get("layoutManager");
                clientFormLayoutManager.getChartTabsController().openTemplate(id, null);                
            }
        });
        return openTemplateMenuItem;
    }
    
    /**
     * Resolves the panel id and asks the chart tabs controller to restore the last closed chart;
     * the refresh action keeps this item's enabled state in step with canRestoreLastClosed.
     */
    private JMenuItem buildRestoreLastClosed(final IFrameworkFacade frameworkFacade, final IWidget widget) {
        JMenuItem restoreLastClosedMenuItem = new CommonMenuItem("open.last.closed.menu.item");
        restoreLastClosedMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                UUID dockableID = widget.getUUID();
                IDockableTree dockableTree = frameworkFacade.getTreeForDockable(dockableID);
                if (dockableTree == null) return;
                IDockable dockable = dockableTree.getDockableByUUID(dockableID);
                int id = ((IWidget) dockable.getContent()).getPanelId();
                
                ClientFormLayoutManager clientFormLayoutManager = (ClientFormLayoutManager)GreedContext.get("layoutManager");
                clientFormLayoutManager.getChartTabsController().restoreLastClosed(id);                
            }
        });
        return restoreLastClosedMenuItem;
    }
}
