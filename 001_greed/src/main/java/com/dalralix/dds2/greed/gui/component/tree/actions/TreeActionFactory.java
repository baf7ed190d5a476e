/*
 * Creates a new tree action object for each requested TreeActionType, handing some of them the
 * tree, node factory, workspace helper or chart tabs controller they need. The menus, keys and
 * chart drops ask for an action and execute it immediately, so no action instance is shared
 * between calls. Some types are lambdas that chain steps or publish an event instead of being
 * action classes.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.strategy.StrategyType;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.chart.holders.IChartTabsAndFramesController;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceNodeFactory;
import com.dalralix.dds2.greed.gui.helpers.IWorkspaceHelper;

/**
 * Makes the actions of the workspace tree, its menus and the drops on charts.
 */
public class TreeActionFactory {

    /**
     * The tree, node factory and helper are passed only to the actions that take them in their
     * constructors.
     */
    private final WorkspaceJTree workspaceJTree;
    private final WorkspaceNodeFactory workspaceNodeFactory;
    private final IWorkspaceHelper workspaceHelper;

    public TreeActionFactory(WorkspaceJTree workspaceJTree, WorkspaceNodeFactory workspaceNodeFactory,
            IWorkspaceHelper workspaceHelper) {
        this.workspaceJTree = workspaceJTree;
        this.workspaceNodeFactory = workspaceNodeFactory;
        this.workspaceHelper = workspaceHelper;
    }

    public WorkspaceNodeFactory getWorkspaceNodeFactory() {
        return workspaceNodeFactory;
    }

    /**
     * The chart tabs controller is looked up in GreedContext on each call, so the layout manager
     * must be registered before compile or run actions are created.
     */
    private IChartTabsAndFramesController chartTabsController() {
        return ((JForexClientFormLayoutManager) GreedContext.get(GreedContext.LAYOUT_MANAGER)).getChartTabsController();
    }

    /**
     * A null type fails at the switch with a NullPointerException before any case is tried.
     */
    public ITreeAction createAction(TreeActionType type) {
        switch (type) {
            case DELETE:
                return new DeleteTreeNodeAction();
            case ADD_TASK:
                return new NewStrategyAction();
            case PLUGIN_PARAMETERS_TASK:
                return new PluginParametersAction(false);
            case ADD_CUST_IND_TO_CHART:
                return new AddCustomIndicatorToChartAction();
            case ADD_DUKA_IND_TO_CHART:
                return new AddPlatformIndicatorToChartAction(workspaceHelper);
            case EDIT:
                return new EditServiceAction();
            case COMPILE:
                return new CompileStrategyAction(workspaceJTree, chartTabsController());
            case RUN_TASK:
                // Running is done in two steps on one action object: execute prepares it with the
                // param, and only then does runStrategy start the strategy. Calling runStrategy
                // first would skip that preparation.
                return param -> {
                    RunTaskAction action = new RunTaskAction(workspaceJTree, null, chartTabsController());
                    action.execute(param);
                    action.runStrategy();
                    return null;
                };
            case RUN_REMOTELY_TASK:
                // Same two steps as a local run, using the remote subclass to start the strategy
                // remotely.
                return param -> {
                    RunTaskAction action = new RunRemotelyTaskAction(workspaceJTree, null, chartTabsController());
                    action.execute(param);
                    action.runStrategy();
                    return null;
                };
            case START_STRATEGIES:
                return new RunStrategyTaskAction(StrategyType.LOCAL);
            case STOP_REMOTE_TASK:
                // A remote stop publishes an event carrying the tree and the node instead of
                // stopping the strategy here; the param must be a StrategyTreeNode.
                return param -> {
                    GreedContext.publishEvent(new StopRemoteStrategyActionEvent(workspaceJTree, (StrategyTreeNode) param));
                    return null;
                };
            case STOP_TASK:
                return new StopTaskAction();
            case STOP_ALL_TASKS:
                return new StopAllTasksAction();
            case TEST_TASK:
                return new TestTaskAction();
            case CHANGE_TASK_PARAMETERS:
                return new ChangeTaskParametersAction(workspaceJTree);
            case SET_STRATEGY_PARAMETERS:
                return new SetStrategyParametersTreeAction();
            case OPEN_STRATEGIES_PANEL:
                return new OpenStrategiesControlPanelAction();
            case OPEN_STRATEGY:
                return new OpenStrategyAction();
            case ADD_CUST_IND:
                return new AddCustomIndicatorAction();
            case OPEN_CUST_IND:
                return new OpenCustIndAction();
            case RESET_INDICATOR:
                return new ResetIndicatorAction();
            case OPEN_PLUGIN:
                return new OpenPluginAction();
            case RUN_PLUGIN_TASK:
                return new RunPluginTaskAction(true);
            case PACK_PLUGIN:
                return new PackPluginToJfxAction();
            case ADD_CHART:
                return new AddChartTreeAction(workspaceHelper);
            case EXPAND_WORKSPACE:
                return new ExpandWorkspaceAction();
            // Every current TreeActionType constant has a case above, so this is reached only by a
            // constant added to the enum without a case here.
            default:
                throw new IllegalArgumentException("No tree action " + type);
        }
    }
}
