/*
 * Names every action the tree action factory can create; each constant needs a matching case in
 * createAction, or asking for it throws.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

/**
 * Actions that the tree action factory creates for the workspace tree.
 */
public enum TreeActionType {
    DELETE,
    ADD_TASK,
    PLUGIN_PARAMETERS_TASK,
    ADD_CUST_IND_TO_CHART,
    ADD_DUKA_IND_TO_CHART,
    EDIT,
    COMPILE,
    RUN_TASK,
    RUN_REMOTELY_TASK,
    START_STRATEGIES,
    STOP_REMOTE_TASK,
    STOP_TASK,
    STOP_ALL_TASKS,
    TEST_TASK,
    CHANGE_TASK_PARAMETERS,
    SET_STRATEGY_PARAMETERS,
    OPEN_STRATEGIES_PANEL,
    OPEN_STRATEGY,
    ADD_CUST_IND,
    OPEN_CUST_IND,
    RESET_INDICATOR,
    OPEN_PLUGIN,
    RUN_PLUGIN_TASK,
    PACK_PLUGIN,
    ADD_CHART,
    EXPAND_WORKSPACE
}
