package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.ui.l10n.LocalizationManager;

/**
 * Folder of the open charts, in the order they were opened.
 */
public class ChartsNode extends FilteredTreeNode<ChartTreeNode> {

    ChartsNode(WorkspaceTreeNode parent) {
        super(parent, "tree.node.charts");
    }

    /** Returns the node of the chart with the given panel id, or null. */
    public ChartTreeNode getChartTreeNode(int chartPanelId) {
        for (ChartTreeNode node : childNodes) {
            if (node.getChartId() == chartPanelId) {
                return node;
            }
        }
        return null;
    }

    @Override
    public String getName() {
        return LocalizationManager.getText(super.getName());
    }
}
