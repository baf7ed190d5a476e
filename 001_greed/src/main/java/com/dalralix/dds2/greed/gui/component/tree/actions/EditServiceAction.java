/*
 * Opens the editor for a tree node's source: runnable nodes supply their own source type, custom
 * indicator nodes always use the indicator type, and any other param is ignored.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;
import com.dalralix.dds2.greed.gui.component.tree.nodes.AbstractServiceTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.CustIndTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.JFRunnableTreeNode;

/**
 * Opens the source of a strategy, indicator or plugin node in the editor.
 */
class EditServiceAction extends ServiceAction {

    @Override
    protected Object executeInternal(Object param) {
        if (param instanceof JFRunnableTreeNode) {
            JFRunnableTreeNode<?, ?> node = (JFRunnableTreeNode<?, ?>) param;
            // newService is false here, so a node whose service has no source file opens no
            // editor.
            edit(node, false, node.getServiceSourceType());
        } else if (param instanceof CustIndTreeNode) {
            edit((AbstractServiceTreeNode<?>) param, false, ServiceSourceType.INDICATOR);
        }
        return null;
    }
}
