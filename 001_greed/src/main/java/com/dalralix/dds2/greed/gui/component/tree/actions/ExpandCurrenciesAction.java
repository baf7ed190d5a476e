package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.nodes.CurrenciesTreeNode;

import javax.swing.tree.TreePath;

/**
 * Expand action that limits expanding to rows whose path passes through a CurrenciesTreeNode
 * directly under the tree root.
 */
class ExpandCurrenciesAction extends ExpandTreeAction {

    /**
     * Creates action.
     * @param workspaceJTree
     */
    ExpandCurrenciesAction(WorkspaceJTree workspaceJTree) {
        super(workspaceJTree);
    }


    @Override
    protected boolean shouldBeExpanded(WorkspaceJTree workspaceJTree, int row) {
        TreePath treePath = workspaceJTree.getPathForRow(row);
        // Component 1 is the top-level node below the root at component 0, which is what ties the
        // row to the currencies branch.
        if (treePath.getPathComponent(1) instanceof CurrenciesTreeNode) {
            return true;
        } else {
            return false;
        }
    }
}
