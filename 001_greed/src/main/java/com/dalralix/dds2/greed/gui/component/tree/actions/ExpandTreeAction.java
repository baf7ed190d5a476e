/*
 * Expands nodes of a workspace tree: the path to one given node, or, when no node is given, each
 * row that shouldBeExpanded accepts. The tree and the node are both read from a two-element
 * parameter array, not from the constructor.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceTreeNode;

class ExpandTreeAction extends TreeAction {

    protected ExpandTreeAction() {}

    protected ExpandTreeAction(WorkspaceJTree workspaceJTree) {
        super(workspaceJTree);
    }

    @Override
    protected Object executeInternal(Object param) {
        final Object[] params = (Object[]) param;

        final WorkspaceJTree workspaceJTree = (WorkspaceJTree) params[0];

        WorkspaceTreeNode workspaceTreeNode = (WorkspaceTreeNode) params[1];
        if (workspaceTreeNode != null) {
            workspaceJTree.expandPath(workspaceJTree.getPath(workspaceTreeNode));
        } else {
            // The row count is read again on every pass, so rows uncovered by an earlier expansion
            // are visited too. The base test accepts no row.
            for (int row = 0; row < workspaceJTree.getRowCount(); row++) {
                if (shouldBeExpanded(workspaceJTree, row)) {
                    workspaceJTree.expandRow(row);
                }
            }
        }
        return null;
    }

    protected boolean shouldBeExpanded(WorkspaceJTree workspaceJTree, int row) {
        return false;
    }

}
