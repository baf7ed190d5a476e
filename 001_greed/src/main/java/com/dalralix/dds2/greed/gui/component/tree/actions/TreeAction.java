/*
 * Base for workspace tree actions: each constructor collects the layout manager, tree, node
 * factory, settings storage, charts controller and chart tabs controller once, mostly through
 * GreedContext, into final fields that subclasses share. Callers go through execute, which runs
 * the subclass's executeInternal and turns any Throwable into a logged error and a null result.
 * getStrategiesPanel lets subclasses reach the strategies pane whether or not it is open yet.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.charts.main.interfaces.DDSChartsController;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.chart.holders.IChartTabsAndFramesController;
import com.dalralix.dds2.greed.gui.component.strategy.tab.StrategiesContentPane;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceNodeFactory;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class TreeAction
        implements ITreeAction {

    protected final JForexClientFormLayoutManager clientFormLayoutManager;

    protected final WorkspaceJTree workspaceJTree;

    protected final WorkspaceNodeFactory workspaceNodeFactory;

    protected final ClientSettingsStorage clientSettingsStorage;

    protected final DDSChartsController ddsChartsController;

    protected final IChartTabsAndFramesController chartTabsAndFramesController;

    private static final Logger LOGGER = LoggerFactory.getLogger(TreeAction.class);

    protected TreeAction() {
        // The layout manager must be read first, since the tree, node factory and chart tabs
        // controller all come from it; a context entry of another type fails this cast with a
        // ClassCastException and the action is never built.
        clientFormLayoutManager = (JForexClientFormLayoutManager) GreedContext.get(GreedContext.LAYOUT_MANAGER);
        workspaceJTree = clientFormLayoutManager.getWorkspaceJTree();
        workspaceNodeFactory = clientFormLayoutManager.getWorkspaceNodeFactory();
        clientSettingsStorage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
        ddsChartsController = (DDSChartsController) GreedContext.get(GreedContext.CHARTS_CONTROLLER);
        chartTabsAndFramesController = clientFormLayoutManager.getChartTabsController();
    }

    /** For actions made by the tree's own factory: the given tree, the rest from GreedContext. */
    protected TreeAction(WorkspaceJTree workspaceJTree) {
        clientFormLayoutManager = (JForexClientFormLayoutManager) GreedContext.get(GreedContext.LAYOUT_MANAGER);
        // Unlike the no-argument constructor, the tree comes from the caller rather than from the
        // layout manager.
        this.workspaceJTree = workspaceJTree;
        workspaceNodeFactory = clientFormLayoutManager.getWorkspaceNodeFactory();
        clientSettingsStorage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
        ddsChartsController = (DDSChartsController) GreedContext.get(GreedContext.CHARTS_CONTROLLER);
        chartTabsAndFramesController = clientFormLayoutManager.getChartTabsController();
    }

    @Override
    public final Object execute(Object param) {
        try {
            return executeInternal(param);
        } catch (Throwable thr) {
            LOGGER.error(thr.getMessage(), thr);
        }
        return null;
    }

    protected abstract Object executeInternal(Object param);

    /** The strategies panel, opened first while it is closed. */
    protected StrategiesContentPane getStrategiesPanel() {
        if (clientFormLayoutManager.getStrategiesPanel() == null) {
            clientFormLayoutManager.addStrategiesPanel();
        }
        return clientFormLayoutManager.getStrategiesPanel();
    }

}
