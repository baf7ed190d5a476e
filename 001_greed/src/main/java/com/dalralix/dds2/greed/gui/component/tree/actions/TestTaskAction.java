/*
 * Opens a strategy tester tab for one strategy bean, or for each bean in a list, and returns null.
 * Any other parameter does nothing.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.gui.component.strategy.StrategyTestPanel;

import java.util.List;

class TestTaskAction extends TreeAction {
    @Override
    protected Object executeInternal(Object param) {
        if (param instanceof StrategyNewBean) {
            addStrategyTesterTab((StrategyNewBean) param);
        } else if (param instanceof List) {
            // Each list element is cast to StrategyNewBean, so a list holding another type throws
            // ClassCastException.
            for (StrategyNewBean strategyBean : (List<StrategyNewBean>) param) {
                addStrategyTesterTab(strategyBean);
            }
        }
        return null;
    }

    private void addStrategyTesterTab(StrategyNewBean strategyBean) {
        StrategyTestPanel strategyTestPanel = clientFormLayoutManager.getStrategyTestPanel(strategyBean.getId(), true);
        // An existing tester panel for this strategy id is reused. A new one is added only when
        // none is found, and then the strategy is selected in it.
        if (strategyTestPanel == null) {
            strategyTestPanel = clientFormLayoutManager.addStrategyTesterPanel(-1, null);
        }
        strategyTestPanel.selectStrategy(strategyBean);
        clientFormLayoutManager.selectStrategyTestPanel(strategyTestPanel);
    }
}
