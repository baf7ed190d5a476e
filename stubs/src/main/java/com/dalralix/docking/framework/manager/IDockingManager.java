// Stand-in for the docking library's docking manager: the dockables of one tree.
package com.dalralix.docking.framework.manager;

import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.util.UUID;

public interface IDockingManager {

    IDockableTree getDockableTree();

    IDockable getDockableByUUID(UUID id);
}
