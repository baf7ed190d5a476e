// Stand-in for the docking library's snapshot: a copy of a tree's layout at one moment.
package com.dalralix.docking.framework.storage.snapshot;

import com.dalralix.docking.framework.tree.DockableNode;

public class TreeSnapshot {

    private final DockableNode root;

    public TreeSnapshot(DockableNode root) {
        this.root = root;
    }
}
