// Stand-in for the docking library's dockable tree: the layout of one docking area, shown as tabs in split panes.
package com.dalralix.docking.framework.tree;

import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;

import java.awt.Component;
import java.util.List;
import java.util.UUID;

public interface IDockableTree {

    Component getComponent();

    void setGroup(String group);

    DockableNode getRoot();

    void setRoot(DockableNode root, boolean notify);

    /** Adds into the rightmost tabs, or splits the whole area for a side position. */
    void addDockable(IDockable dockable, Position position, double dividerLocation);

    /** Adds into the anchor's tabs, or beside them, as the dockable's position says. */
    void placeDockable(IDockable anchor, IDockable dockable, double dividerLocation);

    void removeDockable(IDockable dockable);

    void clear();

    boolean containsDockable(UUID id);

    IDockable getDockableByUUID(UUID id);

    List<IDockable> getAllTreeDockables();

    int getTreeDockablesCount();

    /** The dockables in the same tabs as the given one. */
    List<IDockable> getCurrentTabDockables(IDockable dockable);

    /** The dockable to show when the given one closes, or null. */
    IDockable getNextFocusableDockableOnClose(IDockable previousDockable);

    /** Every dockable in a pane of its own, in a grid. */
    void toTileOrdered(IDockable dockable);

    /** Every dockable in a pane of its own, side by side. */
    void toTileHorizontal(IDockable dockable);

    /** Every dockable in a pane of its own, one above the other. */
    void toTileVertical(IDockable dockable);

    /** Every dockable in one set of tabs, the given one shown. */
    void toTabbedPane(IDockable dockable);

    /** Builds the Swing components of the layout anew. */
    void render();
}
