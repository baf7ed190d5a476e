/*
 * Plugins folder labelled "tree.node.strategy.examples"; all behavior is inherited from
 * PluginsFolderNode.
 */
package com.dalralix.dds2.greed.gui.component.tree.nodes;

public class PluginExamplesNode extends PluginsFolderNode {

    public PluginExamplesNode(WorkspaceTreeNode parent) {
        super(parent, "tree.node.strategy.examples");
    }
}
