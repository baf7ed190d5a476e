/*
 * Base for plugin tree actions; its edit helper forwards to the service editor with the plugin
 * source type fixed.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;
import com.dalralix.dds2.greed.gui.component.tree.nodes.PluginTreeNode;

abstract class PluginAction extends ServiceAction {

    protected PluginAction() {}

    protected void edit(PluginTreeNode pluginTreeNode, boolean newCustInd) {
        edit(pluginTreeNode, newCustInd, ServiceSourceType.PLUGIN);
    }

}
