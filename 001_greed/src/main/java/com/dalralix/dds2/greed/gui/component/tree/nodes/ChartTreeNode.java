package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.api.DataType;
import com.dalralix.api.IChartObject;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.impl.IndicatorWrapper;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.utils.ChartsLocalizator;

/**
 * Node of an open chart, under the charts folder. Its children are the chart's secondary
 * instruments, indicators and drawings.
 */
public class ChartTreeNode extends WorkspaceTreeNode {

    private final int chartId;
    private Instrument instrument;
    private OfferSide offerSide;
    private JForexPeriod jForexPeriod;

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
        return instrument + ", " + ChartsLocalizator.localize(jForexPeriod) + ", " + offerSide;
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    public void setJForexPeriod(JForexPeriod jForexPeriod) {
        this.jForexPeriod = jForexPeriod;
    }

    public void setOfferSide(OfferSide offerSide) {
        this.offerSide = offerSide;
    }

    /** Adds the node of an indicator drawn in that sub-chart. */
    public IndicatorTreeNode addIndicator(IndicatorWrapper indicator, int subPanelId) {
        IndicatorTreeNode node = new IndicatorTreeNode(indicator, subPanelId, this);
        insert(node, getChildCount());
        return node;
    }

    /** Adds the node of a drawing. */
    public DrawingTreeNode addDrawing(IChartObject drawing) {
        DrawingTreeNode node = new DrawingTreeNode(drawing, this);
        insert(node, getChildCount());
        return node;
    }

    /** Adds the node of a secondary instrument, before the indicators and drawings. */
    public SecondaryInstrumentTreeNode addSecondaryInstrument(int idx, Instrument secondary,
            DataType.DataPresentationType presentationType) {
        SecondaryInstrumentTreeNode node = new SecondaryInstrumentTreeNode(idx, secondary, presentationType, this);
        int index = 0;
        while (index < getChildCount() && getChildAt(index) instanceof SecondaryInstrumentTreeNode) {
            index++;
        }
        insert(node, index);
        return node;
    }

    /** The node of that indicator, or null. */
    public IndicatorTreeNode getIndicatorNode(IndicatorWrapper indicator) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof IndicatorTreeNode && ((IndicatorTreeNode) getChildAt(i)).getIndicator() == indicator) {
                return (IndicatorTreeNode) getChildAt(i);
            }
        }
        return null;
    }

    /** The node of that drawing (by key), or null. */
    public DrawingTreeNode getDrawingNode(IChartObject drawing) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof DrawingTreeNode
                    && ((DrawingTreeNode) getChildAt(i)).getDrawing().getKey().equals(drawing.getKey())) {
                return (DrawingTreeNode) getChildAt(i);
            }
        }
        return null;
    }

    /** The node of the secondary instrument of that index, or null. */
    public SecondaryInstrumentTreeNode getSecondaryInstrumentNode(int idx) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SecondaryInstrumentTreeNode && ((SecondaryInstrumentTreeNode) getChildAt(i)).getIdx() == idx) {
                return (SecondaryInstrumentTreeNode) getChildAt(i);
            }
        }
        return null;
    }
}
