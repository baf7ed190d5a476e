package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.api.impl.CustIndicatorWrapper;
import com.dalralix.api.impl.PluginWrapper;
import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginBean;

/**
 * Makes the nodes of the workspace tree under their folders; they are added to the tree by the
 * tree itself.
 */
public class WorkspaceNodeFactory {

    private final WorkspaceRootNode root;

    public WorkspaceNodeFactory(WorkspaceRootNode root) {
        this.root = root;
    }

    /** A custom indicator node with a new service id. */
    public CustIndTreeNode createCustIndTreeNodeFrom(CustIndicatorWrapper wrapper) {
        return new CustIndTreeNode(wrapper, root.getIndicatorsNode().getCustomNode(),
                IdManager.getInstance().getNextServiceId());
    }

    /** A node of an own strategy; the wrapper knows the bean. */
    public StrategyTreeNode createStrategyTreeNodeFrom(StrategyWrapper wrapper, StrategyNewBean bean) {
        wrapper.setBean(bean);
        return new StrategyTreeNode(wrapper, bean, root.getStrategiesNode().getCustomStrategiesNode());
    }

    /** A node of an own strategy whose wrapper is made from the bean's files. */
    public StrategyTreeNode createStrategyTreeNodeFrom(StrategyNewBean bean) {
        return new StrategyTreeNode(bean, root.getStrategiesNode().getCustomStrategiesNode());
    }

    public PluginTreeNode createPluginTreeNodeFrom(PluginWrapper wrapper, PluginBean bean) {
        return new PluginTreeNode(wrapper, bean, root.getPluginsNode().getCustomPluginsNode());
    }

    public ChartTreeNode createChartTreeNodeFrom(ChartBean chartBean) {
        return new ChartTreeNode(chartBean.getId(), chartBean.getInstruments()[0], chartBean.getOfferSide(),
                chartBean.getJForexPeriod(), root.getChartsNode());
    }

    /** A chart of the historical tester, marked as such in the tree. */
    public ChartTreeNode createTesterChartTreeNodeFrom(ChartBean chartBean) {
        return new TesterChartTreeNode(chartBean.getId(), chartBean.getInstruments()[0], chartBean.getOfferSide(),
                chartBean.getJForexPeriod(), root.getChartsNode());
    }
}
