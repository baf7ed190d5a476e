/*
 * Strategies folder created with the name tree.node.vf.strategies and nothing else.
 */
package com.dalralix.dds2.greed.gui.component.tree.nodes;

public class VFStrategiesNode extends StrategiesFolderNode {
    
    public VFStrategiesNode(WorkspaceTreeNode parent) {
        super(parent, "tree.node.vf.strategies");
    }

}
