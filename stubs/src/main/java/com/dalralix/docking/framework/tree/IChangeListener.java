// Stand-in for the docking library's tree listener: told of each change of a tree's dockables or layout.
package com.dalralix.docking.framework.tree;

public interface IChangeListener {

    /** data is the dockable for ADDED, PLACED and REMOVED, else null; RENDERED follows each render. */
    void changePerformed(DockableTree.Actions action, Object data);
}
