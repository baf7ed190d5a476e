/*
 * Tree node for one plugin, pairing its PluginWrapper with a PluginBean under a folder node and
 * reporting PLUGIN as its source type.
 */
package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.api.impl.JFRunnableWrapper;
import com.dalralix.api.impl.PluginWrapper;
import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginBean;

public class PluginTreeNode extends JFRunnableTreeNode<PluginBean, PluginWrapper> {

    public PluginTreeNode(PluginWrapper pluginWrapper, PluginBean pluginBean, WorkspaceTreeNode pluginsNode) {
        // The wrapper is handed to the generic parent constructor through an explicit
        // JFRunnableWrapper cast.
        super((JFRunnableWrapper) pluginWrapper, pluginBean, pluginsNode);
    }

    @Override
    public ServiceSourceType getServiceSourceType() {
        return ServiceSourceType.PLUGIN;
    }
}
