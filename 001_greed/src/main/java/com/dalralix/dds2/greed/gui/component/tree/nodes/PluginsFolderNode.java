/*
 * Folder node holding plugin nodes and nested folders, with a filter that shows everything under
 * the no-break-space pattern.
 */
package com.dalralix.dds2.greed.gui.component.tree.nodes;

import java.util.ArrayList;
import java.util.List;

public class PluginsFolderNode extends ServicesTreeNode {

    public PluginsFolderNode(WorkspaceTreeNode parent, String name) {
        super(parent, name);
    }

    @Override
    protected boolean matches(WorkspaceTreeNode child) {
        // Under the match-all pattern every child is listed; any other pattern falls back to the
        // inherited text match.
        return pattern.equals("\u00A0") || super.matches(child);
    }

    /**
     * Returns all plugin tree nodes by looking for possible plugins folder sub-nodes.
     */
    public List<PluginTreeNode> getPluginTreeNodes() {
        List<PluginTreeNode> plugins = new ArrayList<PluginTreeNode>();
        // Walks the full child list rather than the filtered view, so plugins hidden by the filter
        // are included; nested folders are searched depth first.
        for (WorkspaceTreeNode child : childNodes) {
            if (child instanceof PluginTreeNode) {
                plugins.add((PluginTreeNode) child);
            } else if (child instanceof PluginsFolderNode) {
                plugins.addAll(((PluginsFolderNode) child).getPluginTreeNodes());
            }
        }
        return plugins;
    }
}
