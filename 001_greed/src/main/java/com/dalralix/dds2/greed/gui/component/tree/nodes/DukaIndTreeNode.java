/*
 * Leaf node for one indicator that keeps its indicator and class names beside the display name. It
 * needs a group parent, uses its name as tooltip, and narrows its name limit outside an indicators
 * grandparent.
 */
package com.dalralix.dds2.greed.gui.component.tree.nodes;

import javax.swing.tree.MutableTreeNode;

public class DukaIndTreeNode extends WorkspaceTreeNode {

    private String indicatorName;
    private String className;

    DukaIndTreeNode(String displayName, String indicatorName, String className, IndicatorsGroupNode parent) {
        super(false, displayName);

        // A parent is required because getMaxNameLength reads the grandparent through it.
        if (parent == null) {
            throw new IllegalArgumentException("DukaIndTreeNode parent cannot be null!");
        }
        setParent(parent);
        this.indicatorName = indicatorName;
        this.className = className;
    }

    @Override
    public String getToolTipText() {
        return getName();
    }

    @Override
    protected int getMaxNameLength() {
        int maxNameLength = super.getMaxNameLength();

        // For example, a base limit of 40 becomes 35 when the grandparent is not an
        // IndicatorsNode.
        if (!(getParent().getParent() instanceof IndicatorsNode)) {
            maxNameLength -= 5;
        }

        return maxNameLength;
    }

    public String getIndicatorName() {
        return indicatorName;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public void setParent(MutableTreeNode newParent) {
        // Any other parent type is ignored without error, which keeps the cast below valid.
        if (newParent == null || newParent instanceof WorkspaceTreeNode) {
            super.setParent((WorkspaceTreeNode)newParent);
        }
    }
}
