/*
 * Listener for a single menu item that switches a chart panel to a period fixed at construction.
 * On each click it takes the chart id from the stored tree node and passes it with that period to
 * the controller's changePeriodForChartPanel.
 */
package com.dalralix.dds2.greed.gui.component.tree.listeners;

import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.dds2.greed.gui.component.chart.holders.IChartTabsAndFramesController;
import com.dalralix.dds2.greed.gui.component.tree.nodes.ChartTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceTreeNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  Implementation of menu item action listener for changing period for chart panel
 */
public class ChangePeriodActionListener implements ActionListener{

    /**
     * Period applied on every click; nothing from the event itself is read.
     */
    private JForexPeriod period;
	
	private WorkspaceTreeNode workspaceTreeNode;

	private IChartTabsAndFramesController chartTabsAndFramesController;
	
	public ChangePeriodActionListener(IChartTabsAndFramesController chartTabsAndFramesController, JForexPeriod period, WorkspaceTreeNode workspaceTreeNode){
		this.period = period;
		this.workspaceTreeNode = workspaceTreeNode;
		this.chartTabsAndFramesController = chartTabsAndFramesController;
	}

	public void actionPerformed(ActionEvent event) {
        // The node must be a ChartTreeNode, otherwise this cast throws ClassCastException.
        ChartTreeNode selectedInstrumentNode = (ChartTreeNode)workspaceTreeNode;
        Integer panelId =  selectedInstrumentNode.getChartId();
        chartTabsAndFramesController.changePeriodForChartPanel(panelId, period);
	}
}
