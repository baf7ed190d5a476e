/*
 * Examples folder that holds a VFStrategiesNode child and hides that child whenever it is empty.
 */
package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.dds2.greed.GreedContext;

public class StrategyExamplesNode extends StrategiesFolderNode {
    
    private VFStrategiesNode vfStrategiesNode;

    public StrategyExamplesNode(WorkspaceTreeNode parent) {
        super(parent, "tree.node.strategy.examples");
        
        vfStrategiesNode = new VFStrategiesNode(this);
        
        // The child is always created, so the getter never returns null, but it joins the tree
        // only when GreedContext allows it.
        if (GreedContext.showVJFStrategyExamples()) {
            addTreeNode(vfStrategiesNode);
        }
    }
    
    @Override
    protected boolean matches(WorkspaceTreeNode child) {
        if (child instanceof VFStrategiesNode) {
            return child.getChildCount() > 0;
        }
        
        return super.matches(child);
    }
    
    public VFStrategiesNode getVFStrategiesNode() {
        return vfStrategiesNode;
    }
}
