// Stand-in for the docking library's layout history: one snapshot per tree.
package com.dalralix.docking.framework.storage.history;

import com.dalralix.docking.framework.storage.snapshot.TreeSnapshot;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.util.HashMap;
import java.util.Map;

public class HistoryManager implements IHistoryManager {

    private final Map<IDockableTree, TreeSnapshot> snapshots = new HashMap<IDockableTree, TreeSnapshot>();

    public void setLayoutSnapshot(IDockableTree dockableTree, TreeSnapshot snapshot) {
        snapshots.put(dockableTree, snapshot);
    }

    public void clearLayoutSnapshot(IDockableTree dockableTree) {
        snapshots.remove(dockableTree);
    }
}
