/*
 * Adds a custom indicator from a workspace tree node to the last active chart. A List is handled
 * by recursing on each element; otherwise the parameter is a CustIndTreeNode or an Object[] of
 * node and sub-panel id. The method synchronizes the chart bean and checks that the indicator's
 * binary file is present and enabled. It then builds an IndicatorHolder and IndicatorWrapper,
 * applies any last-used settings stored under the indicator's name, and adds the wrapper to the
 * chart. Finally it records the indicator as last used and as a recent tree node. Each failed
 * check returns null with nothing added.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.api.impl.CustIndicatorWrapper;
import com.dalralix.api.impl.History;
import com.dalralix.api.impl.IndicatorContext;
import com.dalralix.api.impl.IndicatorHolder;
import com.dalralix.api.impl.IndicatorWrapper;
import com.dalralix.charts.main.DDSChartsActionAdapter;
import com.dalralix.charts.math.indicators.IndicatorsProvider;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.LastUsedIndicatorBean;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.tree.nodes.CustIndTreeNode;
import com.dalralix.dds2.greed.gui.helpers.IWorkspaceHelper;
import com.dalralix.dds2.greed.util.INotificationUtils;
import com.dalralix.dds2.greed.util.IndicatorHelper;

import java.security.InvalidParameterException;
import java.util.List;

public class AddCustomIndicatorToChartAction extends TreeAction {

    protected AddCustomIndicatorToChartAction() {
    }

    @Override
    protected Object executeInternal(Object param) {

        if (param instanceof List) {
            // Recursion re-enters the same dispatch, so each list element may itself be a node or
            // a node-and-sub-panel array.
            for (Object p : (List) param) {
                executeInternal(p);
            }
            return null;
        }

        CustIndTreeNode custIndTreeNode;
        int subPanelId;
        if (param instanceof CustIndTreeNode) {
            custIndTreeNode = (CustIndTreeNode) param;
            subPanelId = -1;
        } else {
            Object[] params = (Object[]) param;
            custIndTreeNode = (CustIndTreeNode) params[0];
            // The Object[] form supplies a sub-panel id; the plain node form uses -1, which
            // selects the chart-level add further down.
            subPanelId = (Integer) params[1];
        }

        // Synchronize chart data and get chart bean
        int chartPanelId = ddsChartsController.getChartSettingsStorage().getLastActiveChartPanelId();
        ChartBean chartBean = ddsChartsController.synchronizeAndGetChartBean(chartPanelId);
        // If no bean is returned for the last active panel, the action stops before any indicator
        // is built.
        if (chartBean == null) {
            return null;
        }

        History chartHistory = chartBean.getHistory();
        INotificationUtils notifUtils = chartBean.getNotificationUtils();

        CustIndicatorWrapper custIndicatorWrapper = custIndTreeNode.getServiceWrapper();
        IndicatorsProvider indicatorsProvider = IndicatorsProvider.getInstance();
        // An indicator with no binary file, or whose binary the provider reports as not enabled,
        // is not added.
        if (custIndicatorWrapper.getBinaryFile() == null 
                || !indicatorsProvider.isCustomIndicatorEnabled(custIndicatorWrapper.getBinaryFile())) {
            return null;
        }
        String indicatorName = indicatorsProvider.getCustomIndicatorName(custIndicatorWrapper.getBinaryFile());

        IndicatorContext indicatorContext = IndicatorHelper.createIndicatorContext(chartHistory, notifUtils, chartBean);
        IndicatorHolder indicatorHolder = indicatorsProvider.getIndicatorHolder(indicatorName, chartHistory, notifUtils, indicatorContext);
        if (indicatorHolder == null) {
            return null;
        }

        IndicatorWrapper indicatorWrapper = new IndicatorWrapper(indicatorHolder, chartPanelId);

        // When the context has a feed descriptor, it takes the controller's current filter before
        // the indicator is added.
        if (indicatorContext.getFeedDescriptor() != null) {
            indicatorContext.getFeedDescriptor().setFilter(ddsChartsController.getFilter());
        }

        LastUsedIndicatorBean indicatorBean = clientSettingsStorage.getLastUsedIndicatorByName(indicatorName);
        if (indicatorBean != null) {
            // Saved settings are optional: a null conversion result, or an
            // InvalidParameterException thrown while converting, leaves the wrapper with its
            // defaults.
            try {
                IndicatorWrapper indicatorWrp = DDSChartsActionAdapter.convertToIndicatorWraper(indicatorBean, chartPanelId);
                if (indicatorWrp != null) {
                    indicatorWrapper.copySettingsFrom(indicatorWrp);
                    indicatorWrapper.setLevelInfoList(indicatorWrp.getLevelInfoList());
                }
            } catch (InvalidParameterException e) {
            }
        }

        // The period check runs after saved settings are copied, so it sees the final settings
        // against the chart's period.
        indicatorWrapper.checkPeriod(chartBean.getJForexPeriod(), true);

        // Only indicators with an unstable period and no base period yet get a default base period
        // from the chart's data type and period.
        if (indicatorWrapper.getIndicator().getIndicatorInfo().isUnstablePeriod() &&
                indicatorWrapper.getBasePeriod() == null) {
            
            indicatorWrapper.setDefaultBasePeriodFor(chartBean.getDataType(), chartBean.getPeriod());
        }

        // A non-negative sub-panel id places the indicator in that sub-panel; -1 uses the
        // chart-level overload.
        if (subPanelId >= 0) {
            ddsChartsController.addIndicator(chartPanelId, subPanelId, indicatorWrapper, true);
        } else {
            ddsChartsController.addIndicator(chartPanelId, indicatorWrapper, true);
        }
        
        // The bean is built after adding, so it records the settings actually applied, and
        // getLastUsedIndicatorByName reads it back the next time this indicator name is added.
        indicatorBean = DDSChartsActionAdapter.convertToLastUsedIndicatorBean(indicatorWrapper);
        clientSettingsStorage.addLastUsedIndicatorName(indicatorBean);
        
        // add into RecentIndicatorTreeNode
        ClientFormLayoutManager clientFormLayoutManager = (ClientFormLayoutManager)GreedContext.get("layoutManager");
        IWorkspaceHelper workspaceHelper = clientFormLayoutManager.getWorkspaceHelper();
        workspaceHelper.addRecentIndTreeNode(indicatorWrapper);
        
        return null;
    }
}
