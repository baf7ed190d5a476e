package com.dalralix.dds2.greed.gui.component.tree.nodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Base node of the workspace tree: a named node with an optional list of children. The tree shows
 * the name cut to {@link #getMaxNameLength()} characters; the tool tip carries the full text.
 */
public class WorkspaceTreeNode implements MutableTreeNode {

    private static final int MAX_NAME_LENGTH = 40;

    private final boolean allowsChildren;
    private final List<WorkspaceTreeNode> children = new ArrayList<WorkspaceTreeNode>();
    private String name;
    private WorkspaceTreeNode parent;

    public WorkspaceTreeNode(boolean allowsChildren, String name) {
        this.allowsChildren = allowsChildren;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Full text shown as tool tip, or null when the name says all. */
    public String getToolTipText() {
        return null;
    }

    /** Longest name shown in the tree; deeper nodes override it with smaller values. */
    protected int getMaxNameLength() {
        return MAX_NAME_LENGTH;
    }

    @Override
    public String toString() {
        String text = getName();
        int max = getMaxNameLength();
        if (text != null && text.length() > max) {
            text = text.substring(0, Math.max(0, max - 3)) + "...";
        }
        return text;
    }

    @Override
    public WorkspaceTreeNode getParent() {
        return parent;
    }

    @Override
    public void setParent(MutableTreeNode newParent) {
        this.parent = (WorkspaceTreeNode) newParent;
    }

    @Override
    public int getChildCount() {
        return children.size();
    }

    @Override
    public TreeNode getChildAt(int index) {
        return children.get(index);
    }

    @Override
    public int getIndex(TreeNode child) {
        return children.indexOf(child);
    }

    @Override
    public Enumeration<? extends WorkspaceTreeNode> children() {
        return Collections.enumeration(children);
    }

    @Override
    public boolean getAllowsChildren() {
        return allowsChildren;
    }

    @Override
    public boolean isLeaf() {
        return children.isEmpty();
    }

    @Override
    public void insert(MutableTreeNode child, int index) {
        children.add(index, (WorkspaceTreeNode) child);
        child.setParent(this);
    }

    @Override
    public void remove(int index) {
        children.remove(index).setParent(null);
    }

    @Override
    public void remove(MutableTreeNode node) {
        int index = getIndex(node);
        if (index >= 0) {
            remove(index);
        }
    }

    @Override
    public void removeFromParent() {
        if (parent != null) {
            parent.remove(this);
        }
    }

    @Override
    public void setUserObject(Object object) {
        setName(String.valueOf(object));
    }
}
