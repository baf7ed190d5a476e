/*
 * Base class for custom indicator actions, with an edit shortcut that always uses the indicator
 * source type.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;
import com.dalralix.dds2.greed.gui.component.tree.nodes.CustIndTreeNode;

/**
 * Base of the actions on custom indicator files.
 */
abstract class CustomIndicatorAction extends ServiceAction {

    protected CustomIndicatorAction() {
    }

    /**
     * Passing newCustInd as true opens the editor even when the node has no source file yet.
     */
    protected void edit(CustIndTreeNode custIndTreeNode, boolean newCustInd) {
        edit(custIndTreeNode, newCustInd, ServiceSourceType.INDICATOR);
    }
}
