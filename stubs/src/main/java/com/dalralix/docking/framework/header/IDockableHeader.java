// Stand-in for the docking library's dockable header: the title shown on the dockable's tab.
package com.dalralix.docking.framework.header;

import com.dalralix.docking.framework.dockable.IDockable;

import java.awt.Component;

import javax.swing.JPopupMenu;

public interface IDockableHeader {

    Component getComponent();

    String getTitle();

    void setTitle(String title);

    void render();

    IDockable getDockable();

    /** The menu shown on a right click on the dockable's tab. */
    JPopupMenu getTabbedPopupMenu();

    void setTabbedPopupMenu(JPopupMenu popupMenu);

    boolean isSelected();

    /** Told by the tree whether its dockable is the shown tab. */
    void setSelected(boolean selected);

    /** Closes the dockable; asked by a middle click on its tab. */
    void doCloseAction();
}
