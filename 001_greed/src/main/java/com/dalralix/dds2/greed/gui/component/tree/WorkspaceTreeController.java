/*
 * Applies chart and service events to the workspace tree, moving each change onto the Swing event
 * thread through later. Each chart handler looks up the chart node by id in the charts folder when
 * the change runs, does nothing if there is none, changes the node and then fires nodeChanged for
 * a changed label or nodeStructureChanged when children were added or removed. New chart nodes
 * come from a factory built on the tree's root, which picks a tester chart node for historical
 * tester charts. A service node is found by its panel id across the whole root.
 */
package com.dalralix.dds2.greed.gui.component.tree;

import com.dalralix.api.DataType;
import com.dalralix.api.IChartObject;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.impl.IndicatorWrapper;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.dds2.greed.gui.component.tree.nodes.AbstractServiceTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.ChartTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.DrawingTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.IndicatorTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.JFRunnableTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.SecondaryInstrumentTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceNodeFactory;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceTreeNode;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Keeps the chart nodes of the workspace tree in step with the charts: their instruments, period,
 * indicators and drawings; and renames a service node when its file is saved under a new name.
 * The tree is changed on the event thread.
 */
public class WorkspaceTreeController {

    private final WorkspaceJTree workspaceJTree;
    private final WorkspaceNodeFactory workspaceNodeFactory;

    public WorkspaceTreeController(WorkspaceJTree workspaceJTree) {
        this.workspaceJTree = workspaceJTree;
        // The factory works on the same root the tree shows, so the nodes it makes match the
        // tree's folders.
        this.workspaceNodeFactory = new WorkspaceNodeFactory(workspaceJTree.getWorkspaceRoot());
    }

    /**
     * On the event thread the change runs at once and is done on return; from any other thread it
     * is queued, and queued changes run in the order they were given.
     */
    private static void later(Runnable change) {
        if (SwingUtilities.isEventDispatchThread()) {
            change.run();
        } else {
            SwingUtilities.invokeLater(change);
        }
    }

    /**
     * Null when the charts folder has no node with that id.
     */
    private ChartTreeNode chart(int chartId) {
        return workspaceJTree.getWorkspaceRoot().getChartsNode().getChartTreeNode(chartId);
    }

    /**
     * Redraws the node's whole subtree, needed after children are added, removed or renumbered.
     */
    private void changed(WorkspaceTreeNode node) {
        workspaceJTree.getModel().nodeStructureChanged(node);
    }

    /**
     * The bean's historical tester flag decides which kind of node is built.
     */
    public void chartCreated(ChartBean chartBean) {
        later(() -> workspaceJTree.addChartTreeNode(chartBean.isHistoricalTesterChart()
                ? workspaceNodeFactory.createTesterChartTreeNodeFrom(chartBean)
                : workspaceNodeFactory.createChartTreeNodeFrom(chartBean)));
    }

    public void chartDisposed(ChartBean chartBean) {
        later(() -> {
            // The lookup happens when the change runs, so a chart disposed before its node was
            // added is simply ignored.
            ChartTreeNode node = chart(chartBean.getId());
            if (node != null) {
                workspaceJTree.removeChartTreeNode(node);
            }
        });
    }

    public void indicatorAdded(int chartId, int subChartId, IndicatorWrapper indicatorWrapper) {
        later(() -> {
            ChartTreeNode node = chart(chartId);
            // An indicator already on the chart is not added twice, so a repeated event leaves one
            // node.
            if (node != null && node.getIndicatorNode(indicatorWrapper) == null) {
                // The sub-chart id is given to the node along with the wrapper.
                node.addIndicator(indicatorWrapper, subChartId);
                changed(node);
            }
        });
    }

    public void indicatorChanged(int chartId, IndicatorWrapper indicatorWrapper) {
        later(() -> {
            ChartTreeNode node = chart(chartId);
            IndicatorTreeNode indicatorNode = node == null ? null : node.getIndicatorNode(indicatorWrapper);
            if (indicatorNode != null) {
                // Only the label is redrawn; the children stay as they are.
                workspaceJTree.getModel().nodeChanged(indicatorNode);
            }
        });
    }

    public void indicatorRemoved(int chartId, IndicatorWrapper indicatorWrapper) {
        later(() -> {
            ChartTreeNode node = chart(chartId);
            IndicatorTreeNode indicatorNode = node == null ? null : node.getIndicatorNode(indicatorWrapper);
            if (indicatorNode != null) {
                // The indicator's node is taken out of its chart node, and the chart's subtree is
                // then redrawn.
                node.remove(indicatorNode);
                changed(node);
            }
        });
    }

    /** Drawings the user made and drawings of strategies are listed alike. */
    public void drawingAdded(int chartId, IChartObject drawing, boolean manually) {
        later(() -> {
            ChartTreeNode node = chart(chartId);
            // A drawing already listed is not added again.
            if (node != null && node.getDrawingNode(drawing) == null) {
                node.addDrawing(drawing);
                changed(node);
            }
        });
    }

    public void drawingChanged(int chartId, IChartObject drawing, boolean manually) {
        later(() -> {
            ChartTreeNode node = chart(chartId);
            DrawingTreeNode drawingNode = node == null ? null : node.getDrawingNode(drawing);
            if (drawingNode != null) {
                // Only the drawing's label is redrawn.
                workspaceJTree.getModel().nodeChanged(drawingNode);
            }
        });
    }

    public void drawingRemoved(int chartId, IChartObject drawing) {
        later(() -> {
            ChartTreeNode node = chart(chartId);
            DrawingTreeNode drawingNode = node == null ? null : node.getDrawingNode(drawing);
            if (drawingNode != null) {
                node.remove(drawingNode);
                changed(node);
            }
        });
    }

    public void secondaryInstrumentAdded(int chartId, int idx, Instrument instrument,
            DataType.DataPresentationType presentationType) {
        later(() -> {
            ChartTreeNode node = chart(chartId);
            if (node != null) {
                // The index is the instrument's place among the chart's secondary instruments.
                node.addSecondaryInstrument(idx, instrument, presentationType);
                changed(node);
            }
        });
    }

    public void secondaryInstrumentRemoved(int chartId, int idx) {
        later(() -> {
            ChartTreeNode node = chart(chartId);
            SecondaryInstrumentTreeNode secondary = node == null ? null : node.getSecondaryInstrumentNode(idx);
            if (secondary != null) {
                node.remove(secondary);
                // the instruments after it move up one place
                for (int i = 0; i < node.getChildCount(); i++) {
                    if (node.getChildAt(i) instanceof SecondaryInstrumentTreeNode) {
                        SecondaryInstrumentTreeNode other = (SecondaryInstrumentTreeNode) node.getChildAt(i);
                        if (other.getIdx() > idx) {
                            other.setIdx(other.getIdx() - 1);
                        }
                    }
                }
                changed(node);
            }
        });
    }

    public void secondaryInstrumentPresentationTypeChanged(int chartId, int idx, DataType.DataPresentationType type) {
        later(() -> {
            ChartTreeNode node = chart(chartId);
            SecondaryInstrumentTreeNode secondary = node == null ? null : node.getSecondaryInstrumentNode(idx);
            if (secondary != null) {
                // The new presentation type is set on the node, and only its label is redrawn.
                secondary.setDataPresentationType(type);
                workspaceJTree.getModel().nodeChanged(secondary);
            }
        });
    }

    public void secondaryInstrumentChanged(int chartId, int idx, Instrument instrument) {
        later(() -> {
            ChartTreeNode node = chart(chartId);
            SecondaryInstrumentTreeNode secondary = node == null ? null : node.getSecondaryInstrumentNode(idx);
            if (secondary != null) {
                // The instrument changes in place; the index stays the same.
                secondary.setInstrument(instrument);
                workspaceJTree.getModel().nodeChanged(secondary);
            }
        });
    }

    public void instrumentChanged(int chartId, Instrument instrument) {
        later(() -> {
            ChartTreeNode node = chart(chartId);
            if (node != null) {
                // Instrument, feed and offer side are kept on the chart node itself, so each
                // change needs only a label redraw.
                node.setInstrument(instrument);
                workspaceJTree.getModel().nodeChanged(node);
            }
        });
    }

    public void jForexPeriodChanged(int chartId, JForexPeriod jForexPeriod) {
        later(() -> {
            ChartTreeNode node = chart(chartId);
            if (node != null) {
                node.setJForexPeriod(jForexPeriod);
                workspaceJTree.getModel().nodeChanged(node);
            }
        });
    }

    public void offerSideChanged(int chartId, OfferSide offerSide) {
        later(() -> {
            ChartTreeNode node = chart(chartId);
            if (node != null) {
                node.setOfferSide(offerSide);
                workspaceJTree.getModel().nodeChanged(node);
            }
        });
    }

    /** The chart's name shows its feed as a whole, which jForexPeriodChanged reports; the parts need no change. */
    public void periodChanged(int chartId, Period period) {
        // Only a label redraw; the node keeps its values.
        repaint(chartId);
    }

    public void dataTypeChanged(int chartId, DataType dataType) {
        repaint(chartId);
    }

    public void priceRangeChanged(int chartId, PriceRange priceRange) {
        repaint(chartId);
    }

    /**
     * Redraws the chart node's label without changing it.
     */
    private void repaint(int chartId) {
        later(() -> {
            ChartTreeNode node = chart(chartId);
            if (node != null) {
                workspaceJTree.getModel().nodeChanged(node);
            }
        });
    }

    /** The file of the service tab was saved under a new name: its node shows that file. */
    public void renameServiceByName(int panelId, File file) {
        later(() -> {
            // The node is found by the panel id of its tab anywhere in the workspace, not only
            // among the charts.
            AbstractServiceTreeNode<?> node = workspaceJTree.getWorkspaceRoot().getServiceByPanelId(panelId);
            if (node != null) {
                // For a runnable node both the wrapper and the bean take the new file, so the two
                // agree.
                node.getServiceWrapper().setSourceFile(file);
                if (node instanceof JFRunnableTreeNode) {
                    ((JFRunnableTreeNode<?, ?>) node).getBean().setSourceFile(file);
                }
                workspaceJTree.getModel().nodeChanged(node);
            }
        });
    }
}
