// Stand-in for the docking library's snapshots: copies the tree's nodes, the dockables themselves are shared.
package com.dalralix.docking.framework.storage.snapshot;

import com.dalralix.docking.framework.tree.IDockableTree;

public class SnapshotManager implements ISnapshotManager {

    public TreeSnapshot saveTreeToSnapshot(IDockableTree dockableTree) {
        return new TreeSnapshot(dockableTree.getRoot() == null ? null : dockableTree.getRoot().copy());
    }
}
