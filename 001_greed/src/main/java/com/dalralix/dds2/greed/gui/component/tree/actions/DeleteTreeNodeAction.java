/*
 * Removes a workspace node according to its kind. Strategy and custom indicator nodes close the
 * widget that uses the node's id and then leave the tree. Chart nodes only have their chart
 * closed. Indicator and drawing nodes are taken off the chart that is their parent node. A param
 * of any other type does nothing and the call returns null.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.dds2.greed.agent.JFRunnables;
import com.dalralix.dds2.greed.gui.component.tree.nodes.ChartTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.CustIndTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.DrawingTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.IndicatorTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.charts.math.indicators.IndicatorsProvider;

import com.dalralix.api.IChartObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Deletes a node from the workspace: a strategy leaves the tree (stopped first when it runs), a
 * custom indicator leaves the tree and the charts, a chart is closed, and an indicator or drawing
 * is taken off its chart. The files stay on disk.
 */
class DeleteTreeNodeAction extends TreeAction {

    @Override
    protected Object executeInternal(Object param) {
        if (param instanceof StrategyTreeNode) {
            StrategyTreeNode node = (StrategyTreeNode) param;
            // A running strategy is stopped before its widget is closed and its node removed, so
            // no node is left in the tree for a strategy that is still running.
            if (node.isRunning()) {
                JFRunnables.get().stopStrategy(node.getRunningStrategyId());
            }
            chartTabsAndFramesController.closeWidget(node.getId());
            workspaceJTree.removeStrategyTreeNode(node);
        } else if (param instanceof CustIndTreeNode) {
            CustIndTreeNode node = (CustIndTreeNode) param;
            // The compiled indicator is disabled in the provider only when a binary file exists; a
            // never-compiled indicator only leaves the tree.
            if (node.getServiceWrapper().getBinaryFile() != null) {
                IndicatorsProvider.getInstance().disableIndicator(node.getServiceWrapper().getBinaryFile());
            }
            chartTabsAndFramesController.closeWidget(node.getId());
            workspaceJTree.removeCustIndTreeNode(node);
        } else if (param instanceof ChartTreeNode) {
            chartTabsAndFramesController.closeWidget(((ChartTreeNode) param).getChartId());
        } else if (param instanceof IndicatorTreeNode) {
            IndicatorTreeNode node = (IndicatorTreeNode) param;
            // The parent of an indicator or drawing node must be a ChartTreeNode, whose chart id
            // tells the controller which chart to change.
            ChartTreeNode chart = (ChartTreeNode) node.getParent();
            ddsChartsController.deleteIndicators(chart.getChartId(), Collections.singletonList(node.getIndicator()));
            workspaceJTree.getModel().removeNodeFromParent(node);
        } else if (param instanceof DrawingTreeNode) {
            DrawingTreeNode node = (DrawingTreeNode) param;
            ChartTreeNode chart = (ChartTreeNode) node.getParent();
            // Removing the child directly on the node bypasses the tree model, which is why
            // nodeStructureChanged has to be fired at the end.
            chart.remove(node);
            // the chart takes back the drawings that are left
            List<IChartObject> left = new ArrayList<>();
            for (int i = 0; i < chart.getChildCount(); i++) {
                if (chart.getChildAt(i) instanceof DrawingTreeNode) {
                    left.add(((DrawingTreeNode) chart.getChildAt(i)).getDrawing());
                }
            }
            // The drawings are rebuilt rather than removed one by one. With drawings A, B and C
            // and B deleted, the chart is cleared and then given A and C back from the remaining
            // child nodes.
            ddsChartsController.removeAllDrawings(chart.getChartId(), true);
            ddsChartsController.addDrawings(chart.getChartId(), left, true);
            // Tells the model that the chart's children changed, so the tree redraws without the
            // removed drawing.
            workspaceJTree.getModel().nodeStructureChanged(chart);
        }
        return null;
    }
}
