/*
 * Handles key releases on the workspace tree. When Delete is released with a selected path, the
 * selected node is removed through the DELETE action from the injected factory, but only if it is
 * a chart, strategy, custom indicator, indicator or drawing node. Any other release asks the
 * workspace helper to show the tab for the selected node. Focus is requested back on the tree
 * after either branch.
 */
package com.dalralix.dds2.greed.gui.component.tree.listeners;

import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.actions.TreeActionFactory;
import com.dalralix.dds2.greed.gui.component.tree.actions.TreeActionType;
import com.dalralix.dds2.greed.gui.component.tree.nodes.ChartTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.CustIndTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.DrawingTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.IndicatorTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.dds2.greed.gui.helpers.IWorkspaceHelper;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.tree.TreePath;

/**
 * A KeyListener for the workspace JTree: deletes the selected node on Delete,
 * otherwise selects the tab for the selected node.
 */
public class WorkspaceJTreeKeyListener extends KeyAdapter {
	
    TreeActionFactory treeActionFactory;
    IWorkspaceHelper workspaceHelper;

    public WorkspaceJTreeKeyListener(TreeActionFactory treeActionFactory, IWorkspaceHelper workspaceHelper) {
        this.treeActionFactory = treeActionFactory;
        this.workspaceHelper = workspaceHelper;
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
        // The event source is cast without a check, so this listener must only be registered on a
        // WorkspaceJTree or the cast throws ClassCastException.
        WorkspaceJTree workspaceJTree = (WorkspaceJTree)keyEvent.getSource();
        int key = keyEvent.getKeyCode();
        TreePath path = workspaceJTree.getSelectionPath();
        // Delete with nothing selected falls through to the else branch and only triggers tab
        // selection.
        if ( key == KeyEvent.VK_DELETE && path != null) {
            performDeletion(workspaceJTree, path);
        } else {
            workspaceHelper.selectTabForSelectedNode(workspaceJTree);
        }
        workspaceJTree.requestFocus();
    }

    void performDeletion(WorkspaceJTree workspaceJTree, TreePath path)
    {
        Object lastPathComponent = path.getLastPathComponent();
        // Other node types, such as group nodes, pass this check silently and nothing is deleted.
        if (lastPathComponent instanceof ChartTreeNode || 
        		lastPathComponent instanceof StrategyTreeNode ||
        		lastPathComponent instanceof CustIndTreeNode ||
						lastPathComponent instanceof IndicatorTreeNode ||
        		lastPathComponent instanceof DrawingTreeNode) {
            treeActionFactory.createAction(TreeActionType.DELETE).execute(lastPathComponent);
        }
    }
}
