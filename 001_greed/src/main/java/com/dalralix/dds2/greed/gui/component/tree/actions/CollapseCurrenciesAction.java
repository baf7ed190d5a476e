/*
 * Collapse action that limits collapsing to rows whose path passes through a CurrenciesTreeNode at
 * the first level below the root.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.nodes.CurrenciesTreeNode;

import javax.swing.tree.TreePath;

class CollapseCurrenciesAction extends CollapseTreeAction {

    /**
     * Creates action.
     * @param workspaceJTree
     */
    CollapseCurrenciesAction(WorkspaceJTree workspaceJTree) {
        super(workspaceJTree);
    }


    @Override
    protected boolean shouldBeCollapsed(WorkspaceJTree workspaceJTree, int row) {
        TreePath treePath = workspaceJTree.getPathForRow(row);
        // Path component 0 is the root, so component 1 is the top-level node that the row sits
        // under.
        if (treePath.getPathComponent(1) instanceof CurrenciesTreeNode) {
            return true;
        } else {
            return false;
        }
    }
}
