package com.dalralix.dds2.greed.gui.component.strategy.tab.actions;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;

/**
 * Finds the strategy of the workspace that runs on the strategy server under a process id.
 */
final class RemoteStrategyNodes {

    private RemoteStrategyNodes() {
    }

    static StrategyTreeNode byRemoteProcessId(String pid) {
        for (StrategyTreeNode node : GreedContext.getWorkspaceJTree().getWorkspaceRoot().getStrategiesNode().getStrategyTreeNodes()) {
            if (pid != null && pid.equals(node.getRemoteProcessId())) {
                return node;
            }
        }
        return null;
    }
}
