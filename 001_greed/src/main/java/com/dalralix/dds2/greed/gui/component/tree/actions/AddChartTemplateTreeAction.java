/*
 * Adds a chart built from a stored chart template, reusing the parent action's flow of
 * subscribing, building a bean, adding it and saving last-used settings. executeInternal stores
 * the template bean and an optional target chart id in fields before delegating. The overridden
 * createChartBean and addChart read those fields during that delegated call, so they rely on
 * executeInternal having run first.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.api.Instrument;
import com.dalralix.charts.main.interfaces.IChartTemplateSettingsStorage;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.helpers.IWorkspaceHelper;

/**
 * Operates on chart template chosen from Workspace panel's tree.
 * 
 */
public class AddChartTemplateTreeAction extends AddChartTreeAction {

    private ChartBean   chartBean;
    private int         chartIdWhereToAdd;

    public AddChartTemplateTreeAction(IWorkspaceHelper workspaceHelper) {
        super(workspaceHelper);
        
    }
    
    @Override
    protected Object executeInternal(Object param) {
        Object[] params = (Object[]) param;
        chartBean = (ChartBean) params[2];
        
        // A fourth parameter element is the id of the chart to add to; with any other length -1 is
        // stored.
        if (params.length == 4) {
            chartIdWhereToAdd = (Integer) params[3]; 
        } else {
            chartIdWhereToAdd = -1; 
        }
        
        return super.executeInternal(param);
    }

    /**
     * Only the parent's Instrument path calls this overload, so only that path builds the chart
     * from the template.
     */
    protected ChartBean createChartBean(Instrument instrument) {
        IChartTemplateSettingsStorage chartTemplateSettingsStorage = GreedContext.getChartTemplateSettingsStorage();
        
        // clone chart, set new instrument and change id
        ChartBean newChartBean = chartTemplateSettingsStorage.cloneChartBean(chartBean);
        // The clone gets a fresh chart id rather than the template's, and the selected instrument
        // is set at index 0.
        newChartBean.setId(IdManager.getInstance().getNextChartId());
        newChartBean.setInstrument(0, instrument);
        
        return newChartBean;
    }
    
    protected void addChart(ChartBean chartBean) {
        chartTabsAndFramesController.addChart(chartBean, chartIdWhereToAdd);
    }
}
