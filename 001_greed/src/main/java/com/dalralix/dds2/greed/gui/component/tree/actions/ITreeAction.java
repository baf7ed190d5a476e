package com.dalralix.dds2.greed.gui.component.tree.actions;

public interface ITreeAction {

    /**
     * What params holds depends on the action. Callers and implementations must agree on its
     * shape.
     */
    Object execute(Object params);

    /** For a node dropped on a sub-chart: the params are {node, subPanelId}. */
    default Object execute(Object node, int subPanelId) {
        return execute(new Object[] {node, subPanelId});
    }

}
