/*
 * Tree action that takes a strategy tree node, reads the id of its bean and asks the strategies
 * panel to set that strategy's parameters.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;

public class SetStrategyParametersTreeAction extends TreeAction {
    @Override
    protected Object executeInternal(Object param) {
        // The cast throws ClassCastException when param is not a StrategyTreeNode.
        StrategyTreeNode strategyNode = (StrategyTreeNode) param;
        StrategyNewBean strategyBean = strategyNode.getBean();
        getStrategiesPanel().setStrategyParameters(strategyBean.getId());
        return null;
    }
}
