package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.charts.data.datacache.JForexPeriod;

/**
 * Node of an open chart, under the charts folder. Its children are the chart's secondary
 * instruments, indicators and drawings.
 */
public class ChartTreeNode extends WorkspaceTreeNode {

    private final int chartId;
    private final Instrument instrument;
    private final OfferSide offerSide;
    private final JForexPeriod jForexPeriod;

    ChartTreeNode(int chartPanelId, Instrument instrument, OfferSide offerSide, JForexPeriod jForexPeriod, ChartsNode parent) {
        super(true, null);
        this.chartId = chartPanelId;
        this.instrument = instrument;
        this.offerSide = offerSide;
        this.jForexPeriod = jForexPeriod;
        setParent(parent);
    }

    public int getChartId() {
        return chartId;
    }

    @Override
    public String getName() {
        return instrument + ", " + jForexPeriod + ", " + offerSide;
    }
}
