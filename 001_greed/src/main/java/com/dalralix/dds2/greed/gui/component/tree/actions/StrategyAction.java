/*
 * Base for strategy tree actions. Its edit fixes the source type to STRATEGY and passes the node
 * and the new-strategy flag to the inherited edit.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;

abstract class StrategyAction extends ServiceAction {

    protected StrategyAction() {
    }

    protected void edit(StrategyTreeNode strategyTreeNode, boolean newStrategy) {
        edit(strategyTreeNode, newStrategy, ServiceSourceType.STRATEGY);
    }
}
