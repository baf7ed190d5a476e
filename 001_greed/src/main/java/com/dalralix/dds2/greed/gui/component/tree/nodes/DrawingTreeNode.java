package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.api.IChartObject;

/**
 * Node of a drawing on a chart, under the chart's node.
 */
public class DrawingTreeNode extends ChartChildTreeNode {

    private final IChartObject drawing;

    DrawingTreeNode(IChartObject drawing, ChartTreeNode parent) {
        super(false, null);
        this.drawing = drawing;
        setParent(parent);
    }

    public IChartObject getDrawing() {
        return drawing;
    }

    @Override
    public String getName() {
        return drawing.getKey();
    }
}
