/*
 * Expands every row of the tree when no node is given, including rows revealed while expanding.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;

class ExpandWorkspaceAction extends ExpandTreeAction {

    @Override
    protected boolean shouldBeExpanded(WorkspaceJTree workspaceJTree, int row) {
        return true;
    }

}
