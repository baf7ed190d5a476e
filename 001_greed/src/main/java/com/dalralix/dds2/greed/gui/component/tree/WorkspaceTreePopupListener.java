/*
 * Builds the right-click menus of the workspace tree and handles double clicks on it, turning each
 * chosen entry into a TreeActionFactory action run on the clicked node. install adds this listener
 * together with the tree's key listener and widget event listener, and skips all three if a
 * listener of this class is already on the tree. A press or release over a node selects that node
 * and shows the menu that build makes for its node type. Entries create their action only when
 * clicked, so each click runs a fresh action against the layout manager looked up from
 * GreedContext at that moment.
 */
package com.dalralix.dds2.greed.gui.component.tree;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.servicesources.CompileCustIndicatorAction;
import com.dalralix.dds2.greed.agent.JFRunnables;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.tree.actions.TreeActionFactory;
import com.dalralix.dds2.greed.gui.component.tree.actions.TreeActionType;
import com.dalralix.dds2.greed.gui.component.tree.listeners.CurrencyMenuListener;
import com.dalralix.dds2.greed.gui.component.tree.listeners.WorkspaceJTreeKeyListener;
import com.dalralix.dds2.greed.gui.component.tree.listeners.WorkspaceJTreeWidgetEventListener;
import com.dalralix.dds2.greed.gui.component.tree.nodes.ChartTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.ChartsNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.CustIndTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.DrawingTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.DukaIndTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.IndicatorTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.IndicatorsGroupNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.PluginTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.PluginsFolderNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategiesFolderNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceTreeNode;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * The menus of the workspace tree: on a strategy (edit, compile, run here or on the server, test,
 * parameters, stop, delete), an indicator, a plugin, a chart and their folders. A double click on
 * a file opens it in the editor.
 */
public class WorkspaceTreePopupListener extends MouseAdapter {

    /**
     * The tree whose clicked paths are read and whose selection is moved before a menu opens.
     */
    private final WorkspaceJTree workspaceJTree;

    /** Puts the menus, keys and widget sync on the tree once. */
    public static void install(WorkspaceJTree workspaceJTree) {
        // Scanning the existing mouse listeners makes install idempotent: a second call returns
        // before adding duplicate key and widget listeners.
        for (java.awt.event.MouseListener listener : workspaceJTree.getMouseListeners()) {
            if (listener instanceof WorkspaceTreePopupListener) {
                return;
            }
        }
        // The layout manager supplies the action factory, workspace helper and node factory that
        // the key and widget listeners need, so GreedContext must hold it before install runs.
        JForexClientFormLayoutManager layoutManager = layoutManager();
        workspaceJTree.addMouseListener(new WorkspaceTreePopupListener(workspaceJTree));
        workspaceJTree.addKeyListener(new WorkspaceJTreeKeyListener(layoutManager.getTreeActionFactory(),
                layoutManager.getWorkspaceHelper()));
        new WorkspaceJTreeWidgetEventListener(workspaceJTree, layoutManager.getWorkspaceNodeFactory(),
                layoutManager.getWorkspaceHelper());
    }

    WorkspaceTreePopupListener(WorkspaceJTree workspaceJTree) {
        this.workspaceJTree = workspaceJTree;
    }

    private static JForexClientFormLayoutManager layoutManager() {
        return (JForexClientFormLayoutManager) GreedContext.get(GreedContext.LAYOUT_MANAGER);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Clicks on empty space below the last row find no path and are ignored, so neither the
        // editor nor a menu opens.
        TreePath path = workspaceJTree.getPathForLocation(e.getX(), e.getY());
        if (path == null) {
            return;
        }
        Object node = path.getLastPathComponent();
        // A double click opens the editor only on strategy, custom indicator and plugin nodes; on
        // folders or charts it falls through, and it shows a menu only if the event is also a
        // popup trigger.
        if (e.getClickCount() == 2 && !e.isPopupTrigger()
                && (node instanceof StrategyTreeNode || node instanceof CustIndTreeNode || node instanceof PluginTreeNode)) {
            factory().createAction(TreeActionType.EDIT).execute(node);
        } else if (e.isPopupTrigger()) {
            show(e, path);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Menus are checked on both press and release because Swing reports the popup trigger on
        // press on some platforms and on release on others.
        TreePath path = workspaceJTree.getPathForLocation(e.getX(), e.getY());
        if (path != null && e.isPopupTrigger()) {
            show(e, path);
        }
    }

    private static TreeActionFactory factory() {
        return layoutManager().getTreeActionFactory();
    }

    /**
     * Selecting the path first makes the right-clicked node the tree's selection, so actions that
     * read the selection see the node the menu was opened on.
     */
    private void show(MouseEvent e, TreePath path) {
        workspaceJTree.setSelectionPath(path);
        // The node under the cursor must be a WorkspaceTreeNode, or this cast fails before any
        // menu appears.
        JPopupMenu menu = build((WorkspaceTreeNode) path.getLastPathComponent());
        // Node types that build does not handle yield an empty menu, and an empty menu is not
        // shown at all.
        if (menu.getComponentCount() > 0) {
            menu.show(workspaceJTree, e.getX(), e.getY());
        }
    }

    /**
     * The label comes from the localization key; the action itself is created from the factory
     * only when the entry is clicked, and it receives the param fixed at build time.
     */
    private static void item(JPopupMenu menu, String key, TreeActionType type, Object param) {
        JMenuItem item = new JMenuItem(LocalizationManager.getText(key));
        item.addActionListener(e -> factory().createAction(type).execute(param));
        menu.add(item);
    }

    /**
     * Chooses entries by the node's type, testing the types in order and taking the first that
     * matches. Folder entries pass null because they act on the whole folder, not on a node.
     */
    JPopupMenu build(WorkspaceTreeNode node) {
        JPopupMenu menu = new JPopupMenu();
        if (node instanceof StrategyTreeNode) {
            final StrategyTreeNode strategy = (StrategyTreeNode) node;
            item(menu, "tree.menu.edit", TreeActionType.EDIT, strategy);
            item(menu, "tree.menu.compile", TreeActionType.COMPILE, strategy);
            // A strategy running locally gets a stop that calls JFRunnables directly with its
            // running strategy id. One running remotely gets the remote stop action instead. One
            // that is not running gets both run entries, so at most one kind of stop is ever
            // offered.
            if (strategy.isRunning()) {
                JMenuItem stop = new JMenuItem(LocalizationManager.getText("tree.menu.stop"));
                stop.addActionListener(e -> JFRunnables.get().stopStrategy(strategy.getRunningStrategyId()));
                menu.add(stop);
                item(menu, "tree.menu.parameters", TreeActionType.CHANGE_TASK_PARAMETERS, strategy);
            } else if (strategy.isRunningRemotely()) {
                item(menu, "tree.menu.parameters", TreeActionType.CHANGE_TASK_PARAMETERS, strategy);
                item(menu, "tree.menu.stop", TreeActionType.STOP_REMOTE_TASK, strategy);
            } else {
                item(menu, "tree.menu.run", TreeActionType.RUN_TASK, strategy);
                item(menu, "tree.menu.run.remotely", TreeActionType.RUN_REMOTELY_TASK, strategy);
            }
            // Testing receives the strategy's bean, not the node, unlike the other strategy
            // entries.
            item(menu, "tree.menu.test", TreeActionType.TEST_TASK, strategy.getBean());
            item(menu, "tree.menu.delete", TreeActionType.DELETE, strategy);
        } else if (node instanceof StrategiesFolderNode) {
            item(menu, "tree.menu.new.strategy", TreeActionType.ADD_TASK, null);
            item(menu, "tree.menu.open.strategies", TreeActionType.OPEN_STRATEGY, null);
            item(menu, "tree.menu.stop.all", TreeActionType.STOP_ALL_TASKS, null);
        } else if (node instanceof CustIndTreeNode) {
            final CustIndTreeNode indicator = (CustIndTreeNode) node;
            item(menu, "tree.menu.edit", TreeActionType.EDIT, node);
            // Compiling a custom indicator does not go through the factory: it publishes a compile
            // event carrying the tree and the indicator's service wrapper.
            JMenuItem compile = new JMenuItem(LocalizationManager.getText("tree.menu.compile"));
            compile.addActionListener(e -> GreedContext.publishEvent(
                    new CompileCustIndicatorAction(workspaceJTree, indicator.getServiceWrapper(), false)));
            menu.add(compile);
            item(menu, "tree.menu.add.to.chart", TreeActionType.ADD_CUST_IND_TO_CHART, node);
            item(menu, "tree.menu.delete", TreeActionType.DELETE, node);
        } else if (node instanceof DukaIndTreeNode) {
            item(menu, "tree.menu.add.to.chart", TreeActionType.ADD_DUKA_IND_TO_CHART, node);
            item(menu, "tree.menu.new.indicator.from", TreeActionType.ADD_CUST_IND, node);
        } else if (node instanceof IndicatorsGroupNode) {
            item(menu, "tree.menu.new.indicator", TreeActionType.ADD_CUST_IND, null);
            item(menu, "tree.menu.open.indicator", TreeActionType.OPEN_CUST_IND, null);
        } else if (node instanceof PluginTreeNode) {
            item(menu, "tree.menu.edit", TreeActionType.EDIT, node);
            item(menu, "tree.menu.run", TreeActionType.RUN_PLUGIN_TASK, node);
            // The plugin stop entry passes the plugin's bean, while its other entries pass the
            // node itself.
            item(menu, "tree.menu.stop", TreeActionType.STOP_TASK, ((PluginTreeNode) node).getBean());
            item(menu, "tree.menu.parameters", TreeActionType.PLUGIN_PARAMETERS_TASK, node);
            item(menu, "tree.menu.pack", TreeActionType.PACK_PLUGIN, node);
        } else if (node instanceof PluginsFolderNode) {
            item(menu, "tree.menu.open.plugin", TreeActionType.OPEN_PLUGIN, null);
        } else if (node instanceof ChartsNode) {
            // The new-chart submenu is filled by CurrencyMenuListener. Each item's action command
            // is parsed with Instrument.fromString and passed as {null, instrument} to the
            // add-chart action, so the command text must be an instrument name.
            JMenu newChart = new JMenu(LocalizationManager.getText("tree.menu.new.chart"));
            newChart.addMenuListener(new CurrencyMenuListener() {
                @Override
                protected ActionListener getActionListener() {
                    return e -> factory().createAction(TreeActionType.ADD_CHART)
                            .execute(new Object[] {null, Instrument.fromString(e.getActionCommand())});
                }
            });
            menu.add(newChart);
        } else if (node instanceof ChartTreeNode) {
            item(menu, "tree.menu.delete", TreeActionType.DELETE, node);
        } else if (node instanceof IndicatorTreeNode) {
            item(menu, "tree.menu.reset", TreeActionType.RESET_INDICATOR, node);
            item(menu, "tree.menu.delete", TreeActionType.DELETE, node);
        } else if (node instanceof DrawingTreeNode) {
            item(menu, "tree.menu.delete", TreeActionType.DELETE, node);
        }
        return menu;
    }
}
