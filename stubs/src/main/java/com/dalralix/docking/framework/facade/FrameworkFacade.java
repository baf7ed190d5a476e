// Stand-in for the docking library's framework facade: keeps the registered trees and the managers.
package com.dalralix.docking.framework.facade;

import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dragger.IDockableDragger;
import com.dalralix.docking.framework.dragger.TabDockableDragger;
import com.dalralix.docking.framework.storage.IStorageManager;
import com.dalralix.docking.framework.storage.PreferencesStorageManager;
import com.dalralix.docking.framework.storage.history.HistoryManager;
import com.dalralix.docking.framework.storage.history.IHistoryManager;
import com.dalralix.docking.framework.storage.snapshot.ISnapshotManager;
import com.dalralix.docking.framework.storage.snapshot.SnapshotManager;
import com.dalralix.docking.framework.tree.DockableTree;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.JTabbedPane;

public class FrameworkFacade implements IFrameworkFacade {

    protected final List<IDockableTree> dockableTrees = new ArrayList<IDockableTree>();
    protected final IComponentFacade componentFacade;
    private final IHistoryManager historyManager = new HistoryManager();
    private final ISnapshotManager snapshotManager = new SnapshotManager();
    private final IStorageManager storageManager;

    public FrameworkFacade(IComponentFacade componentFacade) {
        this.componentFacade = componentFacade;
        this.storageManager = new PreferencesStorageManager(componentFacade);
    }

    public IComponentFacade getComponentFacade() {
        return componentFacade;
    }

    public IDockableTree createDockableTree() {
        IDockableTree tree = new DockableTree(this, componentFacade);
        setDefaultTreeGroup(tree);
        dockableTrees.add(tree);
        return tree;
    }

    /** A new tree gets a group of its own until the application names it. */
    protected void setDefaultTreeGroup(IDockableTree tree) {
        tree.setGroup(UUID.randomUUID().toString());
    }

    public IDockableDragger createTabDockableDragger(JTabbedPane tabbedPane) {
        return new TabDockableDragger(tabbedPane, this, componentFacade);
    }

    public List<IDockableTree> getDockableTrees() {
        return new ArrayList<IDockableTree>(dockableTrees);
    }

    public IDockableTree getTreeForDockable(UUID dockableId) {
        for (IDockableTree tree : dockableTrees) {
            if (tree.containsDockable(dockableId)) {
                return tree;
            }
        }
        return null;
    }

    public void removeDockable(IDockable dockable) {
        IDockableTree tree = getTreeForDockable(dockable.getID());
        if (tree != null) {
            tree.removeDockable(dockable);
            tree.render();
        }
    }

    public void removeDockableTree(IDockableTree dockableTree) {
        dockableTrees.remove(dockableTree);
        historyManager.clearLayoutSnapshot(dockableTree);
    }

    public IHistoryManager getHistoryManager() {
        return historyManager;
    }

    public ISnapshotManager getSnapshotManager() {
        return snapshotManager;
    }

    public IStorageManager getStorageManager() {
        return storageManager;
    }
}
