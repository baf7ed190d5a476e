package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.ui.l10n.LocalizationManager;

/** Folder of strategies or plugins; it may hold service nodes and further folders. */
public class ServicesTreeNode extends FilteredTreeNode<WorkspaceTreeNode> {

    public ServicesTreeNode(WorkspaceTreeNode parent, String name) {
        super(parent, name);
    }

    /** The stored name is a localization key. */
    @Override
    public String getName() {
        return LocalizationManager.getText(super.getName());
    }

    /** Finds the service node with the given panel id in this folder and its subfolders, hidden ones too. */
    public AbstractServiceTreeNode<?> getServiceByPanelId(int panelId) {
        for (WorkspaceTreeNode child : childNodes) {
            AbstractServiceTreeNode<?> found = null;
            if (child instanceof ServicesTreeNode) {
                found = ((ServicesTreeNode) child).getServiceByPanelId(panelId);
            } else if (child instanceof AbstractServiceTreeNode && ((AbstractServiceTreeNode<?>) child).getId() == panelId) {
                found = (AbstractServiceTreeNode<?>) child;
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
