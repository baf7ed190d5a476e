/*
 * Shows the strategies panel and then selects one strategy or a list of strategies in it,
 * depending on the parameter type.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

class OpenStrategiesControlPanelAction extends TreeAction {

    protected OpenStrategiesControlPanelAction() {}

    @Override
    protected Object executeInternal(final Object param) {
        clientFormLayoutManager.addStrategiesPanel();

        // Selection is deferred to a later event-queue turn, after the panel has been added. A
        // parameter that is neither a bean nor a list only shows the panel, and every list element
        // must be a StrategyNewBean.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (param instanceof StrategyNewBean) {
                    clientFormLayoutManager.getStrategiesPanel().selectStrategy(((StrategyNewBean) param).getId());
                } else if (param instanceof List) {
                    List<Integer> strategyIds = new ArrayList<Integer>();

                    for (StrategyNewBean strategyBean : (List<StrategyNewBean>) param) {
                        strategyIds.add(strategyBean.getId());
                    }

                    clientFormLayoutManager.getStrategiesPanel().selectStrategies(strategyIds);
                }
            }
        });

        return null;
    }
}
