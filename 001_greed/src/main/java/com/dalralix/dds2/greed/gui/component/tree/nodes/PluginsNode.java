/*
 * Top-level plugins folder that builds its two child folders, for examples and custom plugins, and
 * then applies an initial empty filter. An empty filter pattern is passed up as a single
 * non-breaking space, and the examples folder is matched only while it holds children. Plugin
 * beans are looked up by id across getPluginTreeNodes.
 */
package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginBean;

public class PluginsNode extends PluginsFolderNode {
    
    private PluginExamplesNode pluginExamplesNode;
    private CustomPluginsNode  customPluginsNode;

    public PluginsNode(WorkspaceRootNode parent) {
        super(parent, "tree.node.plugins");
        
        pluginExamplesNode = new PluginExamplesNode(this);
        customPluginsNode = new CustomPluginsNode(this);
        
        addTreeNode(pluginExamplesNode);
        addTreeNode(customPluginsNode);
        
        // Runs after both children are added, so the first filter pass covers them.
        update("");
    }

    @Override
    public void update(String pattern) {
        super.update(pattern.isEmpty() ? "\u00a0" : pattern);
    }

    @Override
    protected boolean matches(WorkspaceTreeNode child) {
        if (child instanceof PluginExamplesNode) {
            return child.getChildCount() > 0;
        }
        
        return super.matches(child);
    }
    
    public PluginExamplesNode getPluginExamplesNode() {
        return pluginExamplesNode;
    }
    
    public CustomPluginsNode getCustomPluginsNode() {
        return customPluginsNode;
    }

    /** The bean of the plugin node with that id, or null. */
    public PluginBean getPluginBeanById(int id) {
        for (PluginTreeNode pluginTreeNode : getPluginTreeNodes()) {
            // When two nodes carry the same id, the first one in getPluginTreeNodes order wins.
            if (pluginTreeNode.getId() == id) {
                return pluginTreeNode.getBean();
            }
        }
        return null;
    }
}
