package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.api.impl.IndicatorWrapper;

/**
 * Node of an indicator placed on a chart, under the chart's node.
 */
public class IndicatorTreeNode extends ChartChildTreeNode {

    private final IndicatorWrapper indicator;
    private final int subPanelId;

    IndicatorTreeNode(IndicatorWrapper indicator, int subPanelId, ChartTreeNode parent) {
        super(false, null);
        this.indicator = indicator;
        this.subPanelId = subPanelId;
        setParent(parent);
    }

    public IndicatorWrapper getIndicator() {
        return indicator;
    }

    /** The sub-chart the indicator is drawn in. */
    public int getSubPanelId() {
        return subPanelId;
    }

    @Override
    public String getName() {
        return indicator.getName();
    }
}
