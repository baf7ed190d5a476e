// Stand-in for the docking library's docking manager: the dockables of one tree and the storage its layout is kept in.
package com.dalralix.docking.framework.manager;

import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.storage.IStorageManager;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.util.List;
import java.util.UUID;

public class DefaultDockingManager implements IDockingManager {

    protected IDockableTree dockableTree;
    protected IStorageManager storageManager;

    public DefaultDockingManager(IDockableTree dockableTree, IStorageManager storageManager) {
        this.dockableTree = dockableTree;
        this.storageManager = storageManager;
    }

    public IDockableTree getDockableTree() {
        return dockableTree;
    }

    public List<IDockable> getAllDockables() {
        return dockableTree.getAllTreeDockables();
    }

    public IDockable getDockableByUUID(UUID id) {
        return dockableTree.getDockableByUUID(id);
    }

    /** Takes the dockables out of the tree and shows what is left. */
    public void closeAll(List<IDockable> dockables) {
        for (IDockable dockable : dockables) {
            dockableTree.removeDockable(dockable);
        }
        dockableTree.render();
    }
}
