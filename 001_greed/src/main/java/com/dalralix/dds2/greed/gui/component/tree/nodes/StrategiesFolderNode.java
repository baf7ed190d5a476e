/*
 * Folder of strategy nodes that matches every child while its pattern is a single non-breaking
 * space, and collects the strategies from its whole subtree.
 */
package com.dalralix.dds2.greed.gui.component.tree.nodes;

import java.util.ArrayList;
import java.util.List;

public class StrategiesFolderNode extends ServicesTreeNode {
    
    public StrategiesFolderNode(WorkspaceTreeNode parent, String name) {
        super(parent, name);
    }

    @Override
    protected boolean matches(WorkspaceTreeNode child) {
        return pattern.equals("\u00a0") || super.matches(child);
    }
    
    public List<StrategyTreeNode> getStrategyTreeNodes() {
        List<StrategyTreeNode> strategies = new ArrayList<StrategyTreeNode>();
        // Walks the children in order and descends depth-first into nested strategy folders. The
        // result is a new list, empty when no strategy is found.
        for (WorkspaceTreeNode child : childNodes) {
            if (child instanceof StrategyTreeNode) {
                strategies.add((StrategyTreeNode)child);
                continue;
            }
            if (child instanceof StrategiesFolderNode) {
                strategies.addAll(((StrategiesFolderNode)child).getStrategyTreeNodes());
            }
        }
        return strategies;
    }

}
