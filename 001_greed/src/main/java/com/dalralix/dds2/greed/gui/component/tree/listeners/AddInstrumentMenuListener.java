/*
 * Builds the chart context-menu list of instruments that can still be added to a chart, and
 * handles picking one. getInstruments takes the inherited instrument list and drops every
 * instrument whose name parses to one already on the chart. The chart is found through getChartId,
 * which reads the id from the tree node given at construction each time it is called. The listener
 * from getActionListener turns the menu item's action command back into an Instrument, subscribes
 * to it and adds it to that chart.
 */
package com.dalralix.dds2.greed.gui.component.tree.listeners;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.IFinancialInstrument;
import com.dalralix.charts.main.DDSChartsControllerImpl;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentSubscriptionUtils;
import com.dalralix.dds2.greed.gui.component.tree.nodes.ChartTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceTreeNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *  Implementation of menu item listener for adding instrument to chart
 */
public class AddInstrumentMenuListener extends CurrencyMenuListener {

	/**
	 * Tree node the menu was opened on; getChartId needs it to be a ChartTreeNode.
	 */
	WorkspaceTreeNode workspaceTreeNode;
	
	public AddInstrumentMenuListener(WorkspaceTreeNode workspaceTreeNode) {
		this.workspaceTreeNode = workspaceTreeNode;
	}
	
	@Override
	protected IFinancialInstrument[] getInstruments() {
		IFinancialInstrument[] allInstruments = super.getInstruments();
		
		// Instruments currently on the chart, used below as the exclusion list.
		List<Instrument> addedInstruments = Arrays.asList(DDSChartsControllerImpl.getInstance().getInstruments(getChartId()));
		List<IFinancialInstrument> allowedFinancialInstruments = new ArrayList<IFinancialInstrument>(allInstruments.length - addedInstruments.size());
		for(IFinancialInstrument financialInstrument : allInstruments) {
			String name = financialInstrument.getName();
			Instrument instrument = Instrument.fromString(name);
			// The match is on the Instrument parsed from the financial instrument's name, so only
			// instruments on the chart whose names parse to the same Instrument are left out.
			if(!addedInstruments.contains(instrument)) {
				allowedFinancialInstruments.add(financialInstrument);
			}
		}
		return allowedFinancialInstruments.toArray(new IFinancialInstrument[allowedFinancialInstruments.size()]);
	}

	protected int getChartId(){
		// The cast throws ClassCastException if the node given to the constructor is not a
		// ChartTreeNode.
		ChartTreeNode selectedInstrumentNode = (ChartTreeNode) workspaceTreeNode;
		int chartId = selectedInstrumentNode.getChartId();
		return chartId;
	}
	
	@Override
    protected ActionListener getActionListener() {
		return new ActionListener() {
           public void actionPerformed(ActionEvent e) {
				// The action command holds the instrument name; a command that does not parse to
				// an Instrument is ignored by the null check below.
				Instrument instrument = Instrument.fromString(e.getActionCommand());
				if(instrument != null){
					// Subscription and selection happen before the instrument is added to the
					// chart.
					InstrumentSubscriptionUtils.subscribeAndSelect(instrument);
					DDSChartsControllerImpl.getInstance().addInstrument(getChartId(), instrument, null);
				}
           }
       };
	}
}
