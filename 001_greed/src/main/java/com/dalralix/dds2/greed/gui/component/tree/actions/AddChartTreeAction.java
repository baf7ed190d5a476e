/*
 * Creates a chart for an instrument or feed descriptor picked in the workspace tree and returns
 * the new chart's id. executeInternal expects an Object[] whose element 1 is an Instrument or
 * IFeedDescriptor. It first subscribes to that instrument, then builds a ChartBean through the
 * matching createChartBean overload and adds it through addChart. Last, it stores the bean's
 * settings as the last-used chart, so the next chart starts from them. Subclasses change how the
 * bean is built or where it goes by overriding createChartBean and addChart.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.main.DDSChartsActionAdapter;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.IdManager;
import com.dalralix.charts.persistence.LastUsedChartBean;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentSubscriptionUtils;
import com.dalralix.dds2.greed.gui.helpers.IWorkspaceHelper;

import java.util.List;

/**
 * Operates on treenodes.
 * 
 */
class AddChartTreeAction extends TreeAction {

    private final IWorkspaceHelper workspaceHelper;

    AddChartTreeAction(IWorkspaceHelper workspaceHelper) {
        this.workspaceHelper = workspaceHelper;
    }
    
    @Override
    protected Object executeInternal(Object param) {
        Object[] params = (Object[]) param;
        subscribe(params);
        
        ChartBean chartBean;
        if (params[1] instanceof Instrument) {
            Instrument selectedInstrument = Instrument.class.cast(params[1]);
            chartBean = createChartBean(selectedInstrument);
        } else if (params[1] instanceof IFeedDescriptor) {
            IFeedDescriptor feedDescriptor = IFeedDescriptor.class.cast(params[1]);
            boolean usePeriodTimeZone = false;
            // On the feed descriptor path the array needs at least three elements; element 2 is
            // used only if it is a Boolean, so null or any other type leaves the time zone flag
            // false.
            if (params[2] != null && params[2] instanceof Boolean) {
                usePeriodTimeZone = (Boolean) params[2];
            }
            chartBean = createChartBean(feedDescriptor, usePeriodTimeZone);
        } else {
            // Any other type in element 1 ends the action with an exception carrying the
            // parameter's text, after subscribe has already run.
            throw new IllegalArgumentException(param.toString());
        }
                
        addChart(chartBean);
        
        // save changes to user chart properties (offerside, period, etc)
        LastUsedChartBean lastUsedChartBean = DDSChartsActionAdapter.convertToLastUsedChartBean(chartBean);
        // Saving after addChart makes each added chart's settings the starting point for the next
        // bean built by createChartBean.
        clientSettingsStorage.saveLastUsedChartBean(lastUsedChartBean);
        
        return chartBean.getId();
    }
    
    protected void subscribe(Object[] params) {
        Instrument selectedInstrument = null;
        // A feed descriptor is reduced to its instrument, so both accepted parameter types lead to
        // the same subscription call.
        if (params[1] instanceof Instrument) {
            selectedInstrument = Instrument.class.cast(params[1]);
        } else if (params[1] instanceof IFeedDescriptor) {
            IFeedDescriptor feedDescriptor = IFeedDescriptor.class.cast(params[1]);
            selectedInstrument = feedDescriptor.getInstrument();
        }
        InstrumentSubscriptionUtils.subscribeAndSelect(selectedInstrument);        
    }
    
    protected ChartBean createChartBean(Instrument instrument) {
        LastUsedChartBean lastUsedChartBean = clientSettingsStorage.getLastUsedChartBean();
        // With no saved last-used chart, the first restored chart period and the BID side are
        // used; periods.get(0) needs the restored list to be non-empty.
        if (lastUsedChartBean != null) {
            return DDSChartsActionAdapter.convertToChartBean(lastUsedChartBean, instrument);
        } else {
            List<JForexPeriod> periods = clientSettingsStorage.restoreChartPeriods();
            JForexPeriod period = periods.get(0);
            return new ChartBean(IdManager.getInstance().getNextChartId(), instrument, period, OfferSide.BID);
        }
    }

    protected ChartBean createChartBean(IFeedDescriptor feedDescriptor, boolean usePeriodTimeZone) {
        LastUsedChartBean lastUsedChartBean = clientSettingsStorage.getLastUsedChartBean();
        if (lastUsedChartBean != null) {
            // Starts from the last-used settings but then overrides period, offer side and time
            // zone flag from the descriptor, so only the other settings carry over.
            ChartBean chartBean = DDSChartsActionAdapter.convertToChartBean(lastUsedChartBean, feedDescriptor.getInstrument());
            chartBean.setJForexPeriod(JForexPeriod.createJForexPeriod(feedDescriptor));
            chartBean.setOfferSide(feedDescriptor.getOfferSide());
            chartBean.setUsePeriodTimeZone(usePeriodTimeZone);
            return chartBean;
        } else {
            return new ChartBean(IdManager.getInstance().getNextChartId(), feedDescriptor.getInstrument(), JForexPeriod.createJForexPeriod(feedDescriptor), feedDescriptor.getOfferSide(), usePeriodTimeZone);
        }
    }

    protected void addChart(ChartBean chartBean) {

        // The base action passes false here, while the template subclass passes a target chart id
        // instead.
        chartTabsAndFramesController.addChart(chartBean, false);
    }
}
