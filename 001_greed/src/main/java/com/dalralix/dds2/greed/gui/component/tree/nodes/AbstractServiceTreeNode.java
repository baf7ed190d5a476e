package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.api.impl.ServiceWrapper;

/**
 * Leaf of the workspace tree for a strategy, indicator or plugin file. Its id is the panel id of
 * the widgets (editor, plugin tab) opened for it.
 */
public abstract class AbstractServiceTreeNode<W extends ServiceWrapper> extends WorkspaceTreeNode {

    protected W wrapper;

    protected AbstractServiceTreeNode(W wrapper, WorkspaceTreeNode parent) {
        super(false, null);
        this.wrapper = wrapper;
        setParent(parent);
    }

    public W getServiceWrapper() {
        return wrapper;
    }

    public abstract int getId();

    @Override
    public String getName() {
        return wrapper.getName();
    }

    @Override
    public String getToolTipText() {
        return wrapper.getSourceFile() != null ? wrapper.getSourceFile().getPath()
                : wrapper.getBinaryFile() != null ? wrapper.getBinaryFile().getPath() : null;
    }
}
