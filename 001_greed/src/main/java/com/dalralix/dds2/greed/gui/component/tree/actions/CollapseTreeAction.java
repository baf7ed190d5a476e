package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceTreeNode;

/**
 * Collapses one node, or with no node walks the visible rows. Subclasses choose which rows by
 * overriding shouldBeCollapsed.
 */
class CollapseTreeAction extends TreeAction {

    protected CollapseTreeAction(WorkspaceJTree workspaceJTree) {
        super(workspaceJTree);
    }

    @Override
    protected Object executeInternal(Object param) {
        // The array holds the tree first and then a node or null.
        final Object[] params = (Object[]) param;

        final WorkspaceJTree workspaceJTree = (WorkspaceJTree) params[0];

        WorkspaceTreeNode workspaceTreeNode = (WorkspaceTreeNode) params[1];
        if (workspaceTreeNode != null) {
            workspaceJTree.collapsePath(workspaceJTree.getPath(workspaceTreeNode));
        } else {
            // From the last row up: collapsing a row hides rows below it, so the rows above keep
            // their numbers.
            for (int row = workspaceJTree.getRowCount() - 1; row >= 0; row--) {
                if (shouldBeCollapsed(workspaceJTree, row)) {
                    workspaceJTree.collapseRow(row);
                }
            }
        }
        return null;
    }

    /**
     * By default no row is collapsed.
     */
    protected boolean shouldBeCollapsed(WorkspaceJTree workspaceJTree, int row) {
        return false;
    }

}
