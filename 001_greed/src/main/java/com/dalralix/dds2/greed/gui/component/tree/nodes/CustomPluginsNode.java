/*
 * Plugins folder node created under a given parent with a fixed name key.
 */
package com.dalralix.dds2.greed.gui.component.tree.nodes;

public class CustomPluginsNode extends PluginsFolderNode {

    public CustomPluginsNode(WorkspaceTreeNode parent) {
        super(parent, "tree.node.custom.strategies");
    }
}
