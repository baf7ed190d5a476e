/*
 * Adds client rules to tab dragging. A dockable can be undocked only if its widget allows it, and
 * it can be dropped only into a tree with the same container type. An undocked tab gets a frame
 * from the undocked frames controller under a new frame id.
 */
package com.dalralix.dds2.greed.gui.docking.components;

import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.chart.UndockedFramesController;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.docking.client.ClientDockableTree;
import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.component.IDockingFrame;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dragger.TabDockableDragger;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.facade.IFrameworkFacade;
import com.dalralix.docking.framework.tree.IDockableTree;

import javax.swing.JTabbedPane;

/**
 * Contains client specific logic for undocking.
 */
public class ClientTabDockableDragger extends TabDockableDragger {

	public ClientTabDockableDragger(JTabbedPane tabbedPane, IFrameworkFacade frameworkFacade, IComponentFacade comp) {
		super(tabbedPane, frameworkFacade, comp);
	}

	/**
	 * Renders the dragged dockable first. It then creates a frame matching the floating drag
	 * window's size and location, shows it, and registers it with the window order facade. The
	 * layout manager is fetched from GreedContext under the key layoutManager and must be a
	 * ClientFormLayoutManager.
	 */
	protected void createDockableWindow() {
		draggedDockable.render();
		UndockedFramesController undockedFramesController = ((ClientFormLayoutManager)GreedContext.get("layoutManager")).getUndockedFramesController();
		IDockingFrame dockableWindow = undockedFramesController.getUndockedFrameById(IdManager.getInstance().getNextFrameId(), getDraggedDockable().getContent().getContainerType());
		dockableWindow.initFrame(draggedDockable);
		dockableWindow.setSize(floatingWindow.getSize());
		dockableWindow.setLocation(floatingWindow.getLocation());
		dockableWindow.setVisible(true);
		DockingFramework.getInstance().getWindowOrderFacade().add(dockableWindow.getFrame());
	}
	

	/**
	 * A null dragged dockable is always exportable. Otherwise the tree's container type must equal
	 * the widget's, so a widget cannot be dropped into a tree of a different container type.
	 */
	protected boolean canExport(IDockable draggedDockable, IDockableTree dockableTree) {
		if (draggedDockable == null) {
			return true;
		}
		ContainerType dockableTreeContainerType = ((ClientDockableTree)dockableTree).getContainerType(); 
		ContainerType widgetContainerType = ((IWidget)draggedDockable.getContent()).getContainerType();
		return dockableTreeContainerType.equals(widgetContainerType);
	}
	
	private ClientDockable getDraggedDockable() {
		return (ClientDockable) draggedDockable;
	}

	/**
	 * Delegates entirely to the widget's undock permission.
	 */
	protected boolean canUndock(IDockable dockable) {
		IWidget widget = (IWidget)dockable.getContent();
		return widget.isUndockAllowed();
	}
}
