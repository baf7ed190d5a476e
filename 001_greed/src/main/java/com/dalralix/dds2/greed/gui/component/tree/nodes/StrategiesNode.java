/*
 * Top-level strategies folder that builds the examples and custom strategies folders, adds them,
 * and then applies an empty filter.
 */
package com.dalralix.dds2.greed.gui.component.tree.nodes;

public class StrategiesNode extends StrategiesFolderNode {
    
    private StrategyExamplesNode strategyExamplesNode;
    private CustomStrategiesNode customStrategiesNode;
    
    public StrategiesNode(WorkspaceRootNode parent) {
        super(parent, "tree.node.strategies");
        
        strategyExamplesNode = new StrategyExamplesNode(this);
        customStrategiesNode = new CustomStrategiesNode(this);
        
        addTreeNode(strategyExamplesNode);
        addTreeNode(customStrategiesNode);
        
        update("");
    }

    @Override
    public void update(String pattern) {
        // An empty pattern becomes a single non-breaking space, which StrategiesFolderNode.matches
        // treats as matching every child.
        super.update(pattern.isEmpty() ? "\u00a0" : pattern);
    }
    
    @Override
    protected boolean matches(WorkspaceTreeNode child) {
        // The examples folder is matched only while it has children, whatever the pattern.
        if (child instanceof StrategyExamplesNode) {
            return child.getChildCount() > 0;
        }
        
        return super.matches(child);
    }
    
    public StrategyExamplesNode getStrategyExamplesNode() {
        return strategyExamplesNode;
    }
    
    public CustomStrategiesNode getCustomStrategiesNode() {
        return customStrategiesNode;
    }

}
