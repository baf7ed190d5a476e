/*
 * Folder of recently used indicators that places each new child by scanning for the first existing
 * node it should precede, and shows its localized name.
 */
package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.ui.l10n.LocalizationManager;

public class RecentIndicatorsNode extends IndicatorsGroupNode {

    public RecentIndicatorsNode(WorkspaceTreeNode parent) {
        super(parent, "tree.node.recent.indicators");
    }

    // Dalralix indicators are kept before custom ones, each group sorted by name
    @Override
    protected int findNewIndex(WorkspaceTreeNode child) {
        int index = 0;
        for (; index < childNodes.size(); index++) {
            WorkspaceTreeNode node = childNodes.get(index);
            // Stop before a node unless a custom child meets a Dalralix node. With [EMA
            // (Dalralix), ABC (custom)], a new Dalralix SMA passes EMA and stops at ABC, giving
            // index 1. If no node stops the scan, the child is appended at the end.
            if (!(child instanceof CustIndTreeNode && node instanceof DukaIndTreeNode) &&
                    (child instanceof DukaIndTreeNode && node instanceof CustIndTreeNode || 
                    node.getName().compareTo(child.getName()) > 0))
                break;
        }
        return index;
    }
    
    @Override
    public String getName() {
        return LocalizationManager.getText(super.getName());
    }    
    
}
