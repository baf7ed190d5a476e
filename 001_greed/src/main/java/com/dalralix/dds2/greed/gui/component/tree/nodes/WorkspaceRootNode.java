package com.dalralix.dds2.greed.gui.component.tree.nodes;

/**
 * Root of the workspace tree, holding the fixed top folders: strategies, indicators, plugins,
 * then charts.
 */
public class WorkspaceRootNode extends WorkspaceTreeNode {

    private final StrategiesNode strategiesNode;
    private final IndicatorsNode indicatorsNode;
    private final PluginsNode pluginsNode;
    private final ChartsNode chartsNode;

    public WorkspaceRootNode() {
        super(true, "");

        strategiesNode = new StrategiesNode(this);
        indicatorsNode = new IndicatorsNode(this);
        pluginsNode = new PluginsNode(this);
        chartsNode = new ChartsNode(this);

        insert(strategiesNode, getChildCount());
        insert(indicatorsNode, getChildCount());
        insert(pluginsNode, getChildCount());
        insert(chartsNode, getChildCount());
    }

    public StrategiesNode getStrategiesNode() {
        return strategiesNode;
    }

    public PluginsNode getPluginsNode() {
        return pluginsNode;
    }

    public IndicatorsNode getIndicatorsNode() {
        return indicatorsNode;
    }

    public ChartsNode getChartsNode() {
        return chartsNode;
    }

    /** The service node whose widgets have that panel id, hidden ones too; null when there is none. */
    public AbstractServiceTreeNode<?> getServiceByPanelId(int panelId) {
        AbstractServiceTreeNode<?> found = strategiesNode.getServiceByPanelId(panelId);
        if (found == null) {
            found = indicatorsNode.getServiceByPanelId(panelId);
        }
        return found != null ? found : pluginsNode.getServiceByPanelId(panelId);
    }
}
