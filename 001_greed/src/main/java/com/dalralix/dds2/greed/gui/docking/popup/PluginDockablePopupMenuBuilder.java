/*
 * Builds the right-click menu for a plugin dockable: undock, an arrange or untile entry, plugin
 * settings and close, split into groups by separators. The arrange and untile entries share one
 * slot. A refresh action registered on the menu swaps them depending on how many dockables share
 * the widget's current tab group. The settings entry maps the widget back to its plugin node in
 * the workspace tree and runs the plugin-parameters tree action on it.
 */
package com.dalralix.dds2.greed.gui.docking.popup;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.actions.TreeActionFactory;
import com.dalralix.dds2.greed.gui.component.tree.actions.TreeActionType;
import com.dalralix.dds2.greed.gui.component.tree.nodes.PluginTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceRootNode;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.component.widget.plugin.PluginWidget;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.facade.IFrameworkFacade;
import com.dalralix.docking.framework.tree.IDockableTree;
import com.dalralix.ui.components.popup.CommonMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.UUID;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PluginDockablePopupMenuBuilder extends AbstractDockablePopupMenuBuilder {

	@Override
	public JPopupMenu build(
		IFrameworkFacade frameworkFacade, IComponentFacade componentFacade, IDockable dockable, final IWidget widget
	) {
		final DockablePopupMenu popupMenu = new DockablePopupMenu();
		JMenuItem undockMenuItem = buildUndockMenuItem(frameworkFacade, widget);
		popupMenu.add(undockMenuItem);
		
		final JMenuItem arrangeMenuItem = buildArrangeMenu(frameworkFacade, widget);
		// The untile item is built here but not added; it only enters the menu when the refresh
		// action swaps it in for the arrange item.
		JMenuItem untileMenuItem = buildUntileMenuItem(frameworkFacade, widget, popupMenu);
		popupMenu.add(arrangeMenuItem);

		popupMenu.addSeparator();
		
		popupMenu.add(buildSettingsMenuItem(frameworkFacade, widget));
		popupMenu.addSeparator();
		
		popupMenu.add(buildCloseMenuItem(dockable));
		
		popupMenu.addRefreshAction(new RefreshAction() {
			// Tracks which item sits in the shared slot: false means arrange is shown and true
			// means untile is shown, so each swap happens once per change.
			boolean wasRemoved = false;
			
			@Override
			public void refresh() {
				UUID dockableID = widget.getUUID();
				IDockableTree tree = frameworkFacade.getTreeForDockable(dockableID);
				List<IDockable> dockables = tree.getCurrentTabDockables(tree.getDockableByUUID(dockableID));
				
				// With the widget alone in its tab group (0 or 1 dockables), arrange is replaced
				// by untile; with two or more the swap is reversed. Reading the index before
				// removing keeps the item in the same place among the separators.
				if (dockables.size() < 2) {
					if (wasRemoved == false) {
						int index = popupMenu.getComponentIndex(arrangeMenuItem);
						popupMenu.remove(arrangeMenuItem);
						popupMenu.add(untileMenuItem, index);
						wasRemoved = true;
					}
				} else {
					if (wasRemoved) {
						int index = popupMenu.getComponentIndex(untileMenuItem);
						popupMenu.remove(untileMenuItem);
						popupMenu.add(arrangeMenuItem, index);
						wasRemoved = false;
					}
				}
			}
		});
		
		return popupMenu;
	}
	
	/**
	 * Builds menu item for opening plugin settings.
	 * 
	 * @param frameworkFacade framework facade.
	 * @param widget event widget.
	 * 
	 * @return menu item
	 */
	private JMenuItem buildSettingsMenuItem(final IFrameworkFacade frameworkFacade, final IWidget widget) {
		JMenuItem settingsMenuItem = new CommonMenuItem("item.plugin.settings");
		// Disabled in read-only mode and in strategy contests, so the listener cannot be triggered
		// there.
		settingsMenuItem.setEnabled(!GreedContext.isReadOnly() && !GreedContext.isStrategyContest());
		settingsMenuItem.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                // get the plugin component to open settings for
                // 1) get tree where it is contained 2) get widget 3) get panelId from widget 4) get tree node with panelId
				UUID dockableID = widget.getUUID();
				IDockableTree dockableTree = frameworkFacade.getTreeForDockable(dockableID);
				// The widget may not be docked in any tree; then nothing is opened.
				if (dockableTree == null) return;
				IDockable dockable = dockableTree.getDockableByUUID(dockableID);
				// Assumes the dockable's content is a PluginWidget; its service id is the key used
				// to find the matching plugin node below.
				int serviceId = ((PluginWidget)dockable.getContent()).getServiceId();
				JForexClientFormLayoutManager clientFormLayoutManager = (JForexClientFormLayoutManager)GreedContext.get("layoutManager");
				WorkspaceJTree workspaceJTree = clientFormLayoutManager.getWorkspaceJTree();
				
				WorkspaceRootNode workspaceRootNode = (WorkspaceRootNode) workspaceJTree.getModel().getRoot();
				PluginTreeNode pluginTreeNode = (PluginTreeNode)workspaceRootNode.getPluginsNode().getServiceByPanelId(serviceId);
				// If no node is found, the click is ignored. The action receives both the tree
				// node and the live widget content.
				if (pluginTreeNode != null) {
					TreeActionFactory treeActionFactory = clientFormLayoutManager.getTreeActionFactory();
					treeActionFactory.createAction(TreeActionType.PLUGIN_PARAMETERS_TASK)
					    .execute(new Object[] {pluginTreeNode, dockable.getContent()});
				}
			}
		});
		return settingsMenuItem;
	}
}
