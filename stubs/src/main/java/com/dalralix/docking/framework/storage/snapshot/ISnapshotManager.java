// Stand-in for the docking library's snapshots: copies of a tree's layout.
package com.dalralix.docking.framework.storage.snapshot;

import com.dalralix.docking.framework.tree.IDockableTree;

public interface ISnapshotManager {

    TreeSnapshot saveTreeToSnapshot(IDockableTree dockableTree);
}
