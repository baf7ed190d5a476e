/*
 * Shows the workspace as a Swing tree over a DefaultTreeModel whose root is the given
 * WorkspaceRootNode, hidden so that its folders are the top rows. Construction restores own
 * strategies, custom indicators and plugins from the settings storage found in GreedContext,
 * reserving their ids, and then adds the built-in plugin examples. Each add or remove method
 * changes one folder and then fires a structure change so the view redraws it; custom indicators
 * and strategies are also saved to or removed from the storage when there is one. filter re-runs
 * every folder's update with the text, reloads the model and reopens the rows that were expanded.
 */
package com.dalralix.dds2.greed.gui.component.tree;

import com.dalralix.dds2.greed.gui.helpers.ddimport.WorkspaceJTreeTransferHandler;
import com.dalralix.api.impl.CustIndicatorWrapper;
import com.dalralix.charts.math.indicators.IndicatorsProvider;
import com.dalralix.charts.persistence.CustomIndicatorBean;
import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.strategy.StrategyRunParameter;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginBean;
import com.dalralix.dds2.greed.gui.component.tree.nodes.ChartTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.CustIndTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.FilteredTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.PluginExamplesNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.PluginTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.PluginsNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategiesNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceNodeFactory;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceRootNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceTreeNode;
import com.dalralix.dds2.greed.gui.plugins.PluginExampleWrapper;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.util.NotificationUtilsProvider;
import com.dalralix.transport.common.msg.strategy.StrategyProcessDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The workspace tree: strategies, indicators, plugins and charts. Nodes are added and removed
 * through it so that the model tells the view of each change.
 */
public class WorkspaceJTree extends JTree {

    private static final long serialVersionUID = 1L;

    /**
     * The same object is the model's root, so folders reached through it are the nodes the view
     * shows.
     */
    private final WorkspaceRootNode workspaceRoot;
    /**
     * The text of the last filter call; a null text is kept as empty.
     */
    private String filterPattern = "";

    public WorkspaceJTree() {
        this(new WorkspaceRootNode());
    }

    public WorkspaceJTree(WorkspaceRootNode workspaceRoot) {
        super(new DefaultTreeModel(workspaceRoot));
        this.workspaceRoot = workspaceRoot;
        setRootVisible(false);
        setShowsRootHandles(true);
        // A toggle click count of zero means a double click no longer expands or collapses a row.
        setToggleClickCount(0);
        // Any set of rows may be selected, not only a contiguous range.
        getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        setCellRenderer(new WorkspaceTreeCellRenderer());
        setDragEnabled(true);
        setTransferHandler(new WorkspaceJTreeTransferHandler());
        // A non-null text registers the tree with the tooltip manager, so
        // getToolTipText(MouseEvent) is asked for each node; this empty text itself is not what
        // appears.
        setToolTipText("");
        // With no storage in the context nothing is restored, but the plugin examples are still
        // added.
        ClientSettingsStorage storage = storage();
        if (storage != null) {
            restore(storage);
        }
        addPluginExamples();
    }

    /** The plugins built into the platform go into the examples folder of the plugins. */
    private void addPluginExamples() {
        // Each example wrapper gets its own bean from createBean and becomes a child of the
        // examples folder.
        PluginExamplesNode examples = workspaceRoot.getPluginsNode().getPluginExamplesNode();
        for (PluginExampleWrapper wrapper : PluginExampleWrapper.createAll()) {
            examples.addTreeNode(new PluginTreeNode(wrapper, wrapper.createBean(), examples));
        }
        // The plugins folder filters again with empty text so the examples folder shows now that
        // it has children; reload then tells the view.
        workspaceRoot.getPluginsNode().update("");
        getModel().reload();
    }

    private static ClientSettingsStorage storage() {
        return (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
    }

    /**
     * Keeps a stored id when it is free, reserving it as a chart id; otherwise hands out the next
     * service id. Example: stored id 5 not yet reserved is reserved and 5 is returned; if 5 is
     * already taken, the result is whatever getNextServiceId gives.
     */
    private static int reserve(int id) {
        IdManager idManager = IdManager.getInstance();
        if (idManager.isIdReserved(id)) {
            return idManager.getNextServiceId();
        }
        idManager.reserveChartId(id);
        return id;
    }

    /** The own strategies, custom indicators and plugins kept in the settings come back into the tree. */
    private void restore(ClientSettingsStorage storage) {
        WorkspaceNodeFactory factory = new WorkspaceNodeFactory(workspaceRoot);
        for (StrategyNewBean bean : storage.getStrategyNewBeans(false)) {
            // The bean's id is replaced before the node is built, so the node carries the reserved
            // id.
            bean.setId(reserve(bean.getId()));
            workspaceRoot.getStrategiesNode().getCustomStrategiesNode().addTreeNode(factory.createStrategyTreeNodeFrom(bean));
        }
        for (CustomIndicatorBean bean : storage.getCustomIndicatorBeans()) {
            CustIndicatorWrapper wrapper = new CustIndicatorWrapper();
            // A missing file name gives a null file rather than a file with an empty path.
            wrapper.setSourceFile(bean.getSourceFullFileName() == null ? null : new File(bean.getSourceFullFileName()));
            wrapper.setBinaryFile(bean.getBinaryFullFileName() == null ? null : new File(bean.getBinaryFullFileName()));
            // Only an indicator with a binary file is enabled; one with a source file only still
            // gets a node.
            if (wrapper.getBinaryFile() != null) {
                IndicatorsProvider.getInstance().enableIndicator(wrapper, NotificationUtilsProvider.getNotificationUtils());
            }
            // Here the reserved id goes to the node, and the bean keeps its stored id.
            workspaceRoot.getIndicatorsNode().getCustomNode().addTreeNode(
                    new CustIndTreeNode(wrapper, workspaceRoot.getIndicatorsNode().getCustomNode(), reserve(bean.getId())));
        }
        for (PluginBean bean : storage.getPluginBeans()) {
            bean.setId(reserve(bean.getId()));
            workspaceRoot.getPluginsNode().getCustomPluginsNode().addTreeNode(
                    factory.createPluginTreeNodeFrom(bean.getPluginWrapper(), bean));
        }
        // The top folders filter with empty text so folders that now hold children show; one
        // reload then refreshes the whole view.
        workspaceRoot.getStrategiesNode().update("");
        workspaceRoot.getPluginsNode().update("");
        getModel().reload();
    }

    @Override
    public DefaultTreeModel getModel() {
        return (DefaultTreeModel) super.getModel();
    }

    public WorkspaceRootNode getWorkspaceRoot() {
        return workspaceRoot;
    }

    @Override
    public String getToolTipText(java.awt.event.MouseEvent event) {
        // No row under the pointer, or a node that is not a workspace node, gives null and so no
        // tooltip.
        TreePath path = getPathForLocation(event.getX(), event.getY());
        if (path != null && path.getLastPathComponent() instanceof WorkspaceTreeNode) {
            return ((WorkspaceTreeNode) path.getLastPathComponent()).getToolTipText();
        }
        return null;
    }

    /** The path from the root to the node. */
    public TreePath getPath(WorkspaceTreeNode node) {
        // Parent links lead from the node up to the root; the list is reversed because a TreePath
        // runs root first. A node not attached to the tree yields a path from its topmost
        // ancestor.
        List<Object> nodes = new ArrayList<>();
        for (TreeNode n = node; n != null; n = n.getParent()) {
            nodes.add(n);
        }
        Collections.reverse(nodes);
        return new TreePath(nodes.toArray());
    }

    /** Selects the node and scrolls to it. */
    public void selectNode(WorkspaceTreeNode node) {
        TreePath path = getPath(node);
        setSelectionPath(path);
        scrollPathToVisible(path);
    }

    /** True when the path of a chart is the only selection. */
    public boolean isChartPathSelected(TreePath path) {
        // False when more than one row is selected, even if the path is one of them.
        return path != null && getSelectionCount() == 1 && path.equals(getSelectionPath());
    }

    /**
     * Shows only the nodes whose name (or full path) holds the text, case-insensitive; an empty
     * text shows all. Expanded folders stay expanded.
     */
    public void filter(String pattern) {
        filterPattern = pattern == null ? "" : pattern;
        // Reloading the model collapses the rows, so the expanded paths are recorded first and
        // expanded again afterwards.
        List<TreePath> expanded = new ArrayList<>();
        for (int row = 0; row < getRowCount(); row++) {
            if (isExpanded(row)) {
                expanded.add(getPathForRow(row));
            }
        }
        // the files are filtered in their folders; the top folders then show the folders that have any
        StrategiesNode strategies = workspaceRoot.getStrategiesNode();
        // The strategies folder inside the examples folder filters before the examples folder,
        // which then sees its result.
        strategies.getStrategyExamplesNode().getVFStrategiesNode().update(filterPattern);
        strategies.getStrategyExamplesNode().update(filterPattern);
        strategies.getCustomStrategiesNode().update(filterPattern);
        // Top folders use empty text: they choose among their folders by what those already show,
        // not by their own names.
        strategies.update("");
        PluginsNode plugins = workspaceRoot.getPluginsNode();
        plugins.getPluginExamplesNode().update(filterPattern);
        plugins.getCustomPluginsNode().update(filterPattern);
        plugins.update("");
        // Indicators are filtered with the text from their top folder.
        workspaceRoot.getIndicatorsNode().update(filterPattern);
        getModel().reload();
        for (TreePath path : expanded) {
            expandPath(path);
        }
    }

    public void addCustIndTreeNode(CustIndTreeNode node) {
        // The node is added first, then its id and files are saved so it comes back at the next
        // start.
        add(workspaceRoot.getIndicatorsNode().getCustomNode(), node);
        ClientSettingsStorage storage = storage();
        if (storage != null) {
            storage.save(new CustomIndicatorBean(node.getId(), node.getServiceWrapper().getSourceFile(),
                    node.getServiceWrapper().getBinaryFile()));
        }
    }

    public void removeCustIndTreeNode(CustIndTreeNode node) {
        // The parent is cast to a folder; a node with no parent is only removed from the storage,
        // since remove returns at once on null.
        remove((FilteredTreeNode<WorkspaceTreeNode>) node.getParent(), node);
        ClientSettingsStorage storage = storage();
        if (storage != null) {
            storage.remove(new CustomIndicatorBean(node.getId(), node.getServiceWrapper().getSourceFile(),
                    node.getServiceWrapper().getBinaryFile()));
        }
    }

    /** The strategy is also kept in the settings, to be in the tree at the next start. */
    public void addStrategyTreeNode(StrategyTreeNode node) {
        add(workspaceRoot.getStrategiesNode().getCustomStrategiesNode(), node);
        ClientSettingsStorage storage = storage();
        if (storage != null) {
            storage.saveStrategyNewBean(node.getBean());
        }
    }

    public void removeStrategyTreeNode(StrategyTreeNode node) {
        remove(workspaceRoot.getStrategiesNode().getCustomStrategiesNode(), node);
        ClientSettingsStorage storage = storage();
        if (storage != null) {
            storage.removeStrategyNewBean(node.getBean());
        }
    }

    /**
     * Unlike indicators and strategies, plugin nodes are added and removed here without touching
     * the storage.
     */
    public void addPluginTreeNode(PluginTreeNode node) {
        add(workspaceRoot.getPluginsNode().getCustomPluginsNode(), node);
    }

    public void removePluginTreeNode(PluginTreeNode node) {
        remove(workspaceRoot.getPluginsNode().getCustomPluginsNode(), node);
    }

    public void addChartTreeNode(ChartTreeNode node) {
        add(workspaceRoot.getChartsNode(), node);
    }

    public void removeChartTreeNode(ChartTreeNode node) {
        remove(workspaceRoot.getChartsNode(), node);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void add(FilteredTreeNode folder, WorkspaceTreeNode node) {
        // The parent is set before the folder takes the node.
        node.setParent(folder);
        folder.addTreeNode(node);
        // the folder's own folder filters again: an empty examples folder shows once it has a child
        TreeNode parent = folder.getParent();
        // Example: the first strategy added to an empty custom folder makes the strategies folder
        // refilter and show that folder, so the change is fired from the strategies folder rather
        // than the custom one.
        if (parent instanceof StrategiesNode || parent instanceof PluginsNode) {
            ((FilteredTreeNode) parent).update("");
            getModel().nodeStructureChanged(parent);
        } else {
            getModel().nodeStructureChanged(folder);
        }
        // The folder opens so the new node is visible.
        expandPath(getPath(folder));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void remove(FilteredTreeNode folder, WorkspaceTreeNode node) {
        if (folder == null) {
            return;
        }
        folder.removeTreeNode(node);
        getModel().nodeStructureChanged(folder);
    }

    /**
     * Marks the strategy as running on the strategy server under the descriptor's process id, or
     * as no longer running there.
     */
    public void updateRemoteStrategy(StrategyTreeNode node, StrategyProcessDescriptor descriptor, boolean running,
            ClientSettingsStorage storage) {
        // The parameters StrategyHelper stored at the last run request for this wrapper; null when
        // it was never sent.
        List<StrategyRunParameter> parameters = StrategyHelper.getRunParameters(node.getServiceWrapper());
        // The process id is set only when running and a descriptor is given; running with a null
        // descriptor keeps the parameters but no id, and not running clears both.
        node.setRemoteProcessId(running && descriptor != null ? descriptor.getPid() : null, running ? parameters : null);
        getModel().nodeChanged(node);
    }
}
