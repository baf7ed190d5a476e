package com.dalralix.dds2.greed.gui.component.tree.nodes;

/**
 * Folder of currencies directly under the workspace root: the expand and collapse currencies
 * actions act on the rows beneath it.
 */
public class CurrenciesTreeNode extends WorkspaceTreeNode {

    CurrenciesTreeNode(String name) {
        super(true, name);
    }
}
