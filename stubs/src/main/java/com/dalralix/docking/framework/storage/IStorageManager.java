// Stand-in for the docking library's layout storage: writes a tree's layout to Preferences and reads it back.
package com.dalralix.docking.framework.storage;

import com.dalralix.docking.framework.tree.IDockableTree;

import java.util.prefs.Preferences;

public interface IStorageManager {

    /** Replaces the tree's layout by the stored one; its dockables come back with their ids only, without header or content. */
    void load(IDockableTree dockableTree, Preferences node, boolean render);

    void save(IDockableTree dockableTree, Preferences node);
}
