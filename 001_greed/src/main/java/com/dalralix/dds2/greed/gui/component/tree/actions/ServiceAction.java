package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;
import com.dalralix.dds2.greed.gui.component.tree.nodes.AbstractServiceTreeNode;

/**
 * Base of the actions on strategy, indicator and plugin files: they open the file in an editor.
 */
abstract class ServiceAction extends TreeAction {

    protected ServiceAction() {
    }

    /**
     * Opens the node's source in an editor tab whose panel id is the node's id; an editor already
     * open for it is brought to front. Nodes without a source are not opened.
     */
    protected void edit(AbstractServiceTreeNode<?> node, boolean newService, ServiceSourceType type) {
        if (node.getServiceWrapper().getSourceFile() == null && !newService) {
            return;
        }
        chartTabsAndFramesController.addServiceSourceEditor(node.getId(), node.getServiceWrapper(), type, -1);
    }
}
