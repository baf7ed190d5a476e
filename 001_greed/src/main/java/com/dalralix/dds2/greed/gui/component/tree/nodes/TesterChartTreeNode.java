/*
 * Chart node for a tester chart, named with a leading "* " before the chart name, so a base name X
 * shows as "* X".
 */
package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.charts.data.datacache.JForexPeriod;

public class TesterChartTreeNode extends ChartTreeNode {
    
    TesterChartTreeNode(int chartPanelId, Instrument instrument, OfferSide offerSide, JForexPeriod jForexPeriod, ChartsNode parent) {
        super(chartPanelId, instrument, offerSide, jForexPeriod, parent);
    }
    
    @Override
    public String getName() {
        return "* " + super.getName();
    }

}
