/*
 * Keeps the workspace tree in step with widget lifecycle events from the global widget event
 * manager, which each instance joins when it is constructed. For chart widgets, a node is added on
 * creation, removed on disposal and selected on selection. For editor widgets, the modified flag
 * (and, for strategies, the source file) is copied onto the matching tree node's wrapper on
 * change, and the node of a new, unsaved, unmodified service is removed on disposal. Widgets and
 * nodes are matched by comparing the widget's panel id with the node id. Changed nodes are
 * reloaded in the tree model, and their expansion state is kept.
 */
package com.dalralix.dds2.greed.gui.component.tree.listeners;

import com.dalralix.api.impl.CustIndicatorWrapper;
import com.dalralix.api.impl.PluginWrapper;
import com.dalralix.api.impl.ServiceWrapper;
import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.nodes.ChartTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.ChartsNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.CustIndTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.CustomIndicatorsNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.CustomPluginsNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.CustomStrategiesNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.IndicatorsNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.PluginTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.PluginsNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategiesNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceNodeFactory;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceRootNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceTreeNode;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.component.widget.chart.ChartWidget;
import com.dalralix.dds2.greed.gui.component.widget.editor.EditorWidget;
import com.dalralix.dds2.greed.gui.helpers.IWorkspaceHelper;
import com.dalralix.dds2.greed.service.handler.widget.IWidgetEventListener;

import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkspaceJTreeWidgetEventListener implements IWidgetEventListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(WorkspaceJTreeWidgetEventListener.class);
	private WorkspaceJTree workspaceJTree;

	private WorkspaceNodeFactory workspaceNodeFactory;
	private IWorkspaceHelper workspaceHelper;
	
	public WorkspaceJTreeWidgetEventListener(WorkspaceJTree workspaceJTree, WorkspaceNodeFactory workspaceNodeFactory, IWorkspaceHelper workspaceHelper) {
		this.workspaceJTree = workspaceJTree;
		this.workspaceNodeFactory = workspaceNodeFactory;
		this.workspaceHelper = workspaceHelper;
		// Every constructed instance receives widget events from this point on, and the class
		// itself never removes the registration.
		GreedContext.getWidgetEventManager().addWidgetEventListener(this);
	}

	@Override
	public void onWidgetCreated(IWidget widget) {
		if (widget instanceof ChartWidget) {
			ChartWidget chartWidget = (ChartWidget)widget;
			// Historical tester charts get their node from a separate factory method; all other
			// charts use the regular chart node.
			boolean isHistoricalTester = chartWidget.getChartBean().isHistoricalTesterChart();
			ChartTreeNode chartTreeNode;
			
			if (isHistoricalTester) {
				chartTreeNode = workspaceNodeFactory.createTesterChartTreeNodeFrom(chartWidget.getChartBean());
			} else {
				chartTreeNode = workspaceNodeFactory.createChartTreeNodeFrom(chartWidget.getChartBean());
			}
			workspaceJTree.addChartTreeNode(chartTreeNode);
			// Selection is skipped while a workspace is loading, so only charts created outside
			// loading become the selected node.
			if(!workspaceHelper.isLoadingWorkspace()) {
				workspaceJTree.selectNode(chartTreeNode);
			}
		}
	}

	@Override
	public void onWidgetChanged(IWidget widget) {		
		// The lookup covers services under the whole workspace root; a widget with no matching
		// node is ignored and nothing is reloaded.
		WorkspaceTreeNode serviceByPanelId = workspaceJTree.getWorkspaceRoot().getServiceByPanelId(widget.getPanelId());
		if (serviceByPanelId == null) {
			return;
		}

		// updateNode catches and logs its own exceptions, so the reload below still runs even if
		// copying state fails.
		updateNode(widget);

		// Expansion is read before the reload because DefaultTreeModel.reload(node) fires a
		// structure change that makes JTree collapse that node; it is re-expanded afterwards only
		// if it was open.
		boolean isExpanded = workspaceJTree.isExpanded(workspaceJTree.getPath(serviceByPanelId));
		workspaceJTree.getModel().reload(serviceByPanelId);
		if (isExpanded) {
			workspaceJTree.expandPath(workspaceJTree.getPath(serviceByPanelId));
		}
	}

	/**
	 * Closing a widget changes nothing in the tree; node removal happens on disposal instead.
	 */
	@Override
	public void onWidgetClosed(IWidget widget) {

	}

	@Override
	public void onWidgetDisposed(IWidget widget) {
		if (widget instanceof EditorWidget) {
			EditorWidget editorWidget = (EditorWidget)widget;
			ServiceWrapper serviceWrapper = editorWidget.getServiceWrapper();
			
			// A modified service keeps its editors and its tree node; only unmodified editors are
			// torn down here.
			if (serviceWrapper != null && !serviceWrapper.isModified()) {
				editorWidget.removeEditors();
				// Only services that were never saved lose their tree node; saved ones stay in the
				// tree after their editor is disposed.
				if (serviceWrapper.isNewUnsaved()) {
					WorkspaceTreeNode treeNode = workspaceJTree.getWorkspaceRoot().getServiceByPanelId(editorWidget.getPanelId());
					if (treeNode != null) {
						if (treeNode instanceof CustIndTreeNode) {
							CustIndTreeNode custIndTreeNode = (CustIndTreeNode)treeNode;
							workspaceJTree.removeCustIndTreeNode(custIndTreeNode);
						} else if (treeNode instanceof StrategyTreeNode) {
							StrategyTreeNode strategyTreeNode = (StrategyTreeNode)treeNode;
							workspaceJTree.removeStrategyTreeNode(strategyTreeNode);
						} else if (treeNode instanceof PluginTreeNode) {
							PluginTreeNode pluginTreeNode = (PluginTreeNode)treeNode;
							workspaceJTree.removePluginTreeNode(pluginTreeNode);
						}						
					}
				}
			}
		} else if (widget instanceof ChartWidget) {
			// find appropriate tree node
			WorkspaceRootNode workspaceRootNode = (WorkspaceRootNode)workspaceJTree.getModel().getRoot();
			// The chart lookup is limited to the charts node, and a chart without a node is simply
			// skipped.
			ChartTreeNode chartTreeNode = workspaceRootNode.getChartsNode().getChartTreeNode(widget.getPanelId());
			if (chartTreeNode != null) {
				workspaceJTree.removeChartTreeNode(chartTreeNode);
			} 
		}
	}

	@Override
	public void onWidgetSelected(IWidget widget) {
		if (widget instanceof ChartWidget) {
			WorkspaceRootNode rootNode = (WorkspaceRootNode)workspaceJTree.getModel().getRoot();
			ChartsNode chartsNode = rootNode.getChartsNode();
			ChartTreeNode chartTreeNode = chartsNode.getChartTreeNode(widget.getPanelId());
			// The path is set only when that chart path is not already selected, so selecting an
			// already-selected chart causes no new selection change.
			if (chartTreeNode != null && !workspaceJTree.isChartPathSelected(workspaceJTree.getPath(chartTreeNode))) {
				workspaceJTree.setSelectionPath(workspaceJTree.getPath(chartTreeNode));
			}
		} else if (widget instanceof EditorWidget) {
			WorkspaceRootNode rootNode = (WorkspaceRootNode)workspaceJTree.getModel().getRoot();
			StrategiesNode strategiesNode = rootNode.getStrategiesNode();
			// Only the strategies subtree is searched, so editor widgets for indicators or plugins
			// get no tree selection from this branch.
			WorkspaceTreeNode strategyTreeNode = strategiesNode.getServiceByPanelId(widget.getPanelId());
			if (strategyTreeNode != null) {
				workspaceJTree.setSelectionPath(workspaceJTree.getPath(strategyTreeNode));
			}
		}
	}

	private void updateNode(IWidget widget) {
		try{
			if (widget instanceof EditorWidget) {
				EditorWidget editorWidget = (EditorWidget)widget;
				ServiceWrapper serviceWrapper = editorWidget.getServiceWrapper();
				// copy the editor's state to the matching tree node's wrapper
				if (serviceWrapper instanceof StrategyWrapper) {
					StrategyWrapper strategyWrapperFromEditor = (StrategyWrapper)serviceWrapper;
					DefaultTreeModel defaultTreeModel = workspaceJTree.getModel();
					WorkspaceRootNode workspaceRootNode = (WorkspaceRootNode)defaultTreeModel.getRoot();
					StrategiesNode strategiesNode = workspaceRootNode.getStrategiesNode();
					// The search walks the strategies node's children but inspects only
					// CustomStrategiesNode groups; the inner break ends the list scan, and found
					// ends the outer loop after the first match.
					Enumeration<WorkspaceTreeNode> workspaceTreeNodes = strategiesNode.children();
					boolean found = false;
					while (workspaceTreeNodes.hasMoreElements() && !found) {
						WorkspaceTreeNode workspaceTreeNode = workspaceTreeNodes.nextElement();
						if (workspaceTreeNode instanceof CustomStrategiesNode) {
							CustomStrategiesNode customStrategiesNode = (CustomStrategiesNode)workspaceTreeNode;
							List<StrategyTreeNode> strategyTreeNodes = customStrategiesNode.getStrategyTreeNodes();
							for (StrategyTreeNode strategyTreeNode : strategyTreeNodes) {
								if (strategyTreeNode.getId() == editorWidget.getPanelId()) {
									StrategyWrapper strategyWrapperFromTree = strategyTreeNode.getServiceWrapper();
									// For strategies, both the modified flag and the source file
									// are copied from the editor's wrapper to the tree node's
									// wrapper.
									strategyWrapperFromTree.setIsModified(strategyWrapperFromEditor.isModified());
									strategyWrapperFromTree.setSourceFile(strategyWrapperFromEditor.getSourceFile());
									found = true;
									break;
								}
							}
						}
					}
				} else if (serviceWrapper instanceof CustIndicatorWrapper) {
					DefaultTreeModel defaultTreeModel = workspaceJTree.getModel();
					WorkspaceRootNode workspaceRootNode = (WorkspaceRootNode)defaultTreeModel.getRoot();
					IndicatorsNode indicatorsNode = workspaceRootNode.getIndicatorsNode();
					Enumeration<WorkspaceTreeNode> indicatorsNodes = indicatorsNode.children();
					boolean found = false;
					while (indicatorsNodes.hasMoreElements() && !found) {
						WorkspaceTreeNode workspaceTreeNode = indicatorsNodes.nextElement();
						if (workspaceTreeNode instanceof CustomIndicatorsNode) {
							CustomIndicatorsNode customIndicatorsNode = (CustomIndicatorsNode)workspaceTreeNode;
							// Every child of a custom indicators group is cast to CustIndTreeNode;
							// any other child type throws ClassCastException, which the catch at
							// the end logs.
							Enumeration<WorkspaceTreeNode> customIndicatorsNodes = customIndicatorsNode.children();
							while (customIndicatorsNodes.hasMoreElements()) {
								WorkspaceTreeNode tempWorkspaceTreeNode = customIndicatorsNodes.nextElement();								
								CustIndTreeNode custIndTreeNode = (CustIndTreeNode)tempWorkspaceTreeNode;
								if (custIndTreeNode.getId() == editorWidget.getPanelId()) {
									CustIndicatorWrapper indicatorWrapperFromTree = custIndTreeNode.getServiceWrapper();
									// For indicators, only the modified flag is copied, taken from
									// the editor's wrapper.
									indicatorWrapperFromTree.setIsModified(serviceWrapper.isModified());
									found = true;
									break;
								}
							}
						}
					}
				} else if (serviceWrapper instanceof PluginWrapper) {
					DefaultTreeModel defaultTreeModel = workspaceJTree.getModel();
					WorkspaceRootNode workspaceRootNode = (WorkspaceRootNode)defaultTreeModel.getRoot();
					PluginsNode pluginsNode = workspaceRootNode.getPluginsNode();
					Enumeration<WorkspaceTreeNode> pluginsNodes = pluginsNode.children();
					boolean found = false;
					
					while (pluginsNodes.hasMoreElements() && !found) {
						WorkspaceTreeNode	workspaceTreeNode = pluginsNodes.nextElement();
						if (workspaceTreeNode instanceof CustomPluginsNode) {
							CustomPluginsNode customPluginsNode = (CustomPluginsNode)workspaceTreeNode;
							Enumeration<WorkspaceTreeNode> customPluginNodes = customPluginsNode.children();

							while (customPluginNodes.hasMoreElements()) {
								WorkspaceTreeNode nextElement = customPluginNodes.nextElement();
								// As with indicators, each custom plugin child is cast without a
								// check, and only the modified flag is copied on a match.
								PluginTreeNode pluginTreeNode = (PluginTreeNode)nextElement;
								if (pluginTreeNode.getId() == editorWidget.getPanelId()) {
									PluginWrapper pluginWrapperFromTree = pluginTreeNode.getServiceWrapper();
									pluginWrapperFromTree.setIsModified(serviceWrapper.isModified());
									found = true;
									break;
								}
							}
						}
					}
				} 
			}
		}catch(Exception ex){
			// The exception is logged with its message and stack trace and not rethrown, so widget
			// event delivery continues.
			LOGGER.error("Cannot update workspace tree node. " + ex.getMessage(), ex);
		}
	}
}
