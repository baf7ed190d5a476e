/*
 * Stops running work selected in the tree. Plugins are stopped by their running process id through
 * JFRunnables, and strategies are stopped by id through the strategies panel. The parameter may be
 * a single bean or a list. A list's type is judged only by its first element, and any other input,
 * including an empty list, does nothing.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.dds2.greed.agent.JFRunnables;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginBean;

import java.util.ArrayList;
import java.util.List;

class StopTaskAction extends TreeAction {

    protected StopTaskAction() {
    }

    @Override
    protected Object executeInternal(Object param) {
        if (param instanceof PluginBean) {
            JFRunnables.get().stopStrategy(((PluginBean) param).getRunningProcessId());
        } else if (param instanceof List && !((List) param).isEmpty() && ((List) param).get(0) instanceof PluginBean) {
            // Each element is cast to PluginBean, so a mixed list throws ClassCastException
            // partway through, after earlier plugins have already been stopped.
            for (PluginBean pluginBean : (List<PluginBean>) param) {
                JFRunnables.get().stopStrategy(pluginBean.getRunningProcessId());
            }
        } else if (param instanceof StrategyNewBean) {
            getStrategiesPanel().stopStrategy(((StrategyNewBean) param).getId());
        } else if (param instanceof List && !((List) param).isEmpty() && ((List) param).get(0) instanceof StrategyNewBean) {
            // The ids are gathered first so the panel gets one stopStrategies call for the whole
            // selection.
            List<Integer> strategyIds = new ArrayList<>();
            for (StrategyNewBean strategyBean : (List<StrategyNewBean>) param) {
                strategyIds.add(strategyBean.getId());
            }
            getStrategiesPanel().stopStrategies(strategyIds);
        }
        return null;
    }

}
