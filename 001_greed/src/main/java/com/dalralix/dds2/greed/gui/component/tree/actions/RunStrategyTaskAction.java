/*
 * Starts one strategy or a list of strategies in the strategies panel, using the strategy type
 * fixed at construction. Other parameter types do nothing.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.dds2.greed.agent.strategy.StrategyType;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RunStrategyTaskAction extends TreeAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(RunStrategyTaskAction.class);
    /**
     * Set once in the constructor and passed with every start request.
     */
    private StrategyType type;

    protected RunStrategyTaskAction(StrategyType type) {
        this.type = type;
    }

    @Override
    protected Object executeInternal(Object param) {
        if (param instanceof StrategyNewBean) {
            getStrategiesPanel().startStrategy(((StrategyNewBean) param).getId(), type);
        } else if (param instanceof List) {
            // Ids are gathered so that the whole list starts in one panel call; every element must
            // be a StrategyNewBean.
            List<Integer> strategyIds = new ArrayList<Integer>();

            for (StrategyNewBean strategyBean : (List<StrategyNewBean>) param) {
                strategyIds.add(strategyBean.getId());
            }

            getStrategiesPanel().startStrategies(strategyIds, type);
        }

        return null;
    }

}
