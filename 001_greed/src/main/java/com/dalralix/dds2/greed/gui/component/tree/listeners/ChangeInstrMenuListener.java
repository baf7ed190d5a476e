/*
 * Swaps the instrument shown by a chart panel with the one chosen from the inherited currency
 * menu. The chosen item's action command is parsed into an Instrument and passed, with the chart
 * id of the stored tree node, to the controller. Unlike the add listener, there is no null check,
 * so whatever fromString returns is passed on.
 */
package com.dalralix.dds2.greed.gui.component.tree.listeners;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.gui.component.chart.holders.IChartTabsAndFramesController;
import com.dalralix.dds2.greed.gui.component.tree.nodes.ChartTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceTreeNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  Implementation of menu item listener for changing instrument of the chart
 */
public class ChangeInstrMenuListener extends CurrencyMenuListener {

	private WorkspaceTreeNode workspaceTreeNode;

	private IChartTabsAndFramesController chartTabsAndFramesController;

    public ChangeInstrMenuListener(IChartTabsAndFramesController chartTabsAndFramesController, WorkspaceTreeNode workspaceTreeNode){
		this.workspaceTreeNode = workspaceTreeNode;
		this.chartTabsAndFramesController = chartTabsAndFramesController;
    }
    
	@Override
    protected ActionListener getActionListener() {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// The node must be a ChartTreeNode or this cast throws; the chart id is read at
            	// click time, not at construction.
            	ChartTreeNode selectedInstrumentNode = (ChartTreeNode)workspaceTreeNode;
                Integer panelId =  selectedInstrumentNode.getChartId();
                chartTabsAndFramesController.changeInstrumentForChartPanel(panelId, Instrument.fromString(e.getActionCommand()));
            }
        };
	}

}
