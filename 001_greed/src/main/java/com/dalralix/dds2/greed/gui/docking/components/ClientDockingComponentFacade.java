/*
 * Supplies the client's own docking components to the docking framework: widget dockables with
 * client headers, scroll-tab tabbed panes, undocked frames, split panes and the client docking
 * manager. Each create method returns a new instance on every call, and the framework wires
 * together what it receives.
 */
package com.dalralix.dds2.greed.gui.docking.components;

import com.dalralix.dds2.greed.gui.component.DockingSplitPane;
import com.dalralix.dds2.greed.gui.component.chart.DockingUndockedJFrame;
import com.dalralix.dds2.greed.gui.docking.client.ClientDockingManager;
import com.dalralix.dds2.greed.gui.docking.components.tabbedpane.CustomTabbedPane;
import com.dalralix.dds2.greed.gui.docking.listener.TabDockableMouseListener;
import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.component.AbstractSplitPane;
import com.dalralix.docking.framework.component.IDockingFrame;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.facade.DefaultComponentFacade;
import com.dalralix.docking.framework.header.IDockableHeader;
import com.dalralix.docking.framework.manager.IDockingManager;
import com.dalralix.docking.framework.tree.IDockableTree;

import javax.swing.JTabbedPane;

public class ClientDockingComponentFacade extends DefaultComponentFacade {

	public IDockableHeader createDockableHeader() {
		return new ClientDockableHeader();
	}

	public IDockable createDockable() {
		return new ClientDockable();
	}

	/**
	 * Scroll layout keeps all tabs on one row instead of wrapping them, and each pane gets its own
	 * TabDockableMouseListener bound to that pane.
	 */
	public JTabbedPane createTabbedPane() {
		JTabbedPane tabbedPane = new CustomTabbedPane();
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		tabbedPane.addMouseListener(new TabDockableMouseListener(tabbedPane));
		return tabbedPane;
	}

	public DockingUndockedJFrame createDockingFrame() {
		return new DockingUndockedJFrame();
	}

	/**
	 * Builds the manager from the given tree and from the facades held by the DockingFramework
	 * singleton, so those facades must be registered before this is called.
	 */
	public IDockingManager createDockingManager(IDockableTree dockableTree, IDockingFrame dockingFrame) {
		return new ClientDockingManager(dockableTree, DockingFramework.getInstance().getFrameworkFacade(), DockingFramework.getInstance().getComponentFacade());
	}
	
	public AbstractSplitPane createSplitPane() {
		return new DockingSplitPane();
	}
}
