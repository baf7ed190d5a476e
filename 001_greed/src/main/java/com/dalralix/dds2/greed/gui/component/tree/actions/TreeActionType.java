package com.dalralix.dds2.greed.gui.component.tree.actions;

/**
 * Actions that the tree action factory creates for the workspace tree.
 */
public enum TreeActionType {
    DELETE,
    ADD_TASK,
    PLUGIN_PARAMETERS_TASK,
    ADD_CUST_IND_TO_CHART,
    ADD_DUKA_IND_TO_CHART
}
