// Stand-in for the docking library's layout history: the layout a tree had before it was put into one tab set.
package com.dalralix.docking.framework.storage.history;

import com.dalralix.docking.framework.storage.snapshot.TreeSnapshot;
import com.dalralix.docking.framework.tree.IDockableTree;

public interface IHistoryManager {

    void setLayoutSnapshot(IDockableTree dockableTree, TreeSnapshot snapshot);

    void clearLayoutSnapshot(IDockableTree dockableTree);
}
