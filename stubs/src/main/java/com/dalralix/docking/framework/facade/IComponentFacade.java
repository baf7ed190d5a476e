// Stand-in for the docking library's component factory: makes the parts the trees are shown with.
package com.dalralix.docking.framework.facade;

import com.dalralix.docking.framework.component.AbstractSplitPane;
import com.dalralix.docking.framework.component.IDockingFrame;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.header.IDockableHeader;
import com.dalralix.docking.framework.manager.IDockingManager;
import com.dalralix.docking.framework.tree.IDockableTree;

import javax.swing.JTabbedPane;

public interface IComponentFacade {

    IDockableHeader createDockableHeader();

    IDockable createDockable();

    JTabbedPane createTabbedPane();

    IDockingFrame createDockingFrame();

    IDockingManager createDockingManager(IDockableTree dockableTree, IDockingFrame dockingFrame);

    AbstractSplitPane createSplitPane();
}
