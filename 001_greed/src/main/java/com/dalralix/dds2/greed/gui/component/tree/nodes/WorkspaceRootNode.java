package com.dalralix.dds2.greed.gui.component.tree.nodes;

/**
 * Root of the workspace tree, holding the fixed top folders: indicators, then charts.
 */
public class WorkspaceRootNode extends WorkspaceTreeNode {

    private final IndicatorsNode indicatorsNode;
    private final ChartsNode chartsNode;

    public WorkspaceRootNode() {
        super(true, "");

        indicatorsNode = new IndicatorsNode(this);
        chartsNode = new ChartsNode(this);

        insert(indicatorsNode, getChildCount());
        insert(chartsNode, getChildCount());
    }

    public IndicatorsNode getIndicatorsNode() {
        return indicatorsNode;
    }

    public ChartsNode getChartsNode() {
        return chartsNode;
    }

    /** The service node whose widgets have that panel id, hidden ones too; null when there is none. */
    public AbstractServiceTreeNode<?> getServiceByPanelId(int panelId) {
        return indicatorsNode.getServiceByPanelId(panelId);
    }
}
