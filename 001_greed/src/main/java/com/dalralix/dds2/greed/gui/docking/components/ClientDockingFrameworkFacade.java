/*
 * Extends the framework facade so that dockable trees and tab draggers are the client versions.
 * createDockableTree makes each new tree the default tree group and adds it to the facade's tree
 * list. createTabDockableDragger passes this facade and the component facade to the dragger.
 */
package com.dalralix.dds2.greed.gui.docking.components;

import com.dalralix.dds2.greed.gui.docking.client.ClientDockableTree;
import com.dalralix.docking.framework.dragger.IDockableDragger;
import com.dalralix.docking.framework.facade.FrameworkFacade;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.tree.IDockableTree;

import javax.swing.JTabbedPane;

public class ClientDockingFrameworkFacade extends FrameworkFacade {
	
	public ClientDockingFrameworkFacade(IComponentFacade comp) {
		super(comp);
	}

	public IDockableTree createDockableTree() {
		IDockableTree newTree = new ClientDockableTree(this, getComponentFacade());
		setDefaultTreeGroup(newTree);
		dockableTrees.add(newTree);
		return newTree;
	}
	
	public IDockableDragger createTabDockableDragger(JTabbedPane tabbedPane) {
		return new ClientTabDockableDragger(tabbedPane, this, componentFacade);
	}
}
