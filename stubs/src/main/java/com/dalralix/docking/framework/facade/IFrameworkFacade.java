// Stand-in for the docking library's framework facade: the dockable trees and the managers that work on them.
package com.dalralix.docking.framework.facade;

import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dragger.IDockableDragger;
import com.dalralix.docking.framework.storage.IStorageManager;
import com.dalralix.docking.framework.storage.history.IHistoryManager;
import com.dalralix.docking.framework.storage.snapshot.ISnapshotManager;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.util.List;
import java.util.UUID;

import javax.swing.JTabbedPane;

public interface IFrameworkFacade {

    IComponentFacade getComponentFacade();

    /** Makes a tree and registers it with the framework. */
    IDockableTree createDockableTree();

    /** Lets the tabs of the pane be dragged to another tree or out into a window of their own. */
    IDockableDragger createTabDockableDragger(JTabbedPane tabbedPane);

    List<IDockableTree> getDockableTrees();

    /** The registered tree that holds the dockable, or null. */
    IDockableTree getTreeForDockable(UUID dockableId);

    /** Takes the dockable out of the tree that holds it and shows that tree again. */
    void removeDockable(IDockable dockable);

    void removeDockableTree(IDockableTree dockableTree);

    IHistoryManager getHistoryManager();

    ISnapshotManager getSnapshotManager();

    IStorageManager getStorageManager();
}
