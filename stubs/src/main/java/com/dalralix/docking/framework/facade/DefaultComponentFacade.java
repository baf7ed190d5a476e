// Stand-in for the docking library's default component factory; the undocked window is the application's own.
package com.dalralix.docking.framework.facade;

import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.component.AbstractSplitPane;
import com.dalralix.docking.framework.component.IDockingFrame;
import com.dalralix.docking.framework.dockable.DefaultDockable;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.header.DefaultDockableHeader;
import com.dalralix.docking.framework.header.IDockableHeader;
import com.dalralix.docking.framework.manager.DefaultDockingManager;
import com.dalralix.docking.framework.manager.IDockingManager;
import com.dalralix.docking.framework.tree.IDockableTree;

import javax.swing.JTabbedPane;

public abstract class DefaultComponentFacade implements IComponentFacade {

    public IDockableHeader createDockableHeader() {
        return new DefaultDockableHeader();
    }

    public IDockable createDockable() {
        return new DefaultDockable();
    }

    public JTabbedPane createTabbedPane() {
        return new JTabbedPane();
    }

    public abstract IDockingFrame createDockingFrame();

    public IDockingManager createDockingManager(IDockableTree dockableTree, IDockingFrame dockingFrame) {
        return new DefaultDockingManager(dockableTree, DockingFramework.getInstance().getFrameworkFacade().getStorageManager());
    }

    public AbstractSplitPane createSplitPane() {
        return new AbstractSplitPane() {
            private static final long serialVersionUID = 1L;
        };
    }
}
