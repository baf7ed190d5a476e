/*
 * Adds one built-in indicator, named by a tree node, to the chart that was last active. It builds
 * the indicator's holder from that chart's history, overlays the settings last saved for the same
 * indicator name, fixes its periods to the chart, adds it to the chart, and then records it as
 * last used and recent. If there is no active chart bean or no holder for the name, nothing is
 * added and nothing is recorded.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.api.impl.History;
import com.dalralix.api.impl.IndicatorContext;
import com.dalralix.api.impl.IndicatorHolder;
import com.dalralix.api.impl.IndicatorWrapper;
import com.dalralix.charts.main.DDSChartsActionAdapter;
import com.dalralix.charts.math.indicators.IndicatorsProvider;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.LastUsedIndicatorBean;
import com.dalralix.dds2.greed.gui.component.tree.nodes.DukaIndTreeNode;
import com.dalralix.dds2.greed.gui.helpers.IWorkspaceHelper;
import com.dalralix.dds2.greed.util.INotificationUtils;
import com.dalralix.dds2.greed.util.IndicatorHelper;

import java.security.InvalidParameterException;
import java.util.List;

/**
 * Adds a built-in indicator of the tree to the last active chart, with the settings last used for
 * it, in the given sub-chart (or its own one), and lists it as recently used.
 */
class AddPlatformIndicatorToChartAction extends TreeAction {

    private final IWorkspaceHelper workspaceHelper;

    AddPlatformIndicatorToChartAction(IWorkspaceHelper workspaceHelper) {
        this.workspaceHelper = workspaceHelper;
    }

    @Override
    protected Object executeInternal(Object param) {
        // A list is taken apart and each element is handled as a separate param, so a drop of
        // several nodes or node arrays adds each in turn; the list itself returns null.
        if (param instanceof List) {
            for (Object p : (List<?>) param) {
                executeInternal(p);
            }
            return null;
        }
        DukaIndTreeNode node;
        int subPanelId = -1;
        // A bare node goes to its own sub-chart, since subPanelId stays -1. An Object[] of {node,
        // Integer} names the sub-chart: for example {node, 2} adds the indicator to sub-chart 2 of
        // the active chart.
        if (param instanceof DukaIndTreeNode) {
            node = (DukaIndTreeNode) param;
        } else {
            Object[] params = (Object[]) param;
            node = (DukaIndTreeNode) params[0];
            subPanelId = (Integer) params[1];
        }

        // The target is always the last active chart panel, not a chart chosen by the caller;
        // without a bean for it the call ends with no effect.
        int chartPanelId = ddsChartsController.getChartSettingsStorage().getLastActiveChartPanelId();
        ChartBean chartBean = ddsChartsController.synchronizeAndGetChartBean(chartPanelId);
        if (chartBean == null) {
            return null;
        }
        History chartHistory = chartBean.getHistory();
        INotificationUtils notifUtils = chartBean.getNotificationUtils();
        String indicatorName = node.getIndicatorName();
        IndicatorContext indicatorContext = IndicatorHelper.createIndicatorContext(chartHistory, notifUtils, chartBean);
        IndicatorHolder indicatorHolder = IndicatorsProvider.getInstance().getIndicatorHolder(indicatorName, chartHistory,
                notifUtils, indicatorContext);
        // A null holder means the provider has no indicator for this name, so the call stops
        // before anything is changed.
        if (indicatorHolder == null) {
            return null;
        }
        IndicatorWrapper indicatorWrapper = new IndicatorWrapper(indicatorHolder, chartPanelId);
        // The feed's filter is set to the charts controller's filter only when the context has a
        // feed descriptor.
        if (indicatorContext.getFeedDescriptor() != null) {
            indicatorContext.getFeedDescriptor().setFilter(ddsChartsController.getFilter());
        }
        // Saved settings for the same name overwrite the holder's defaults, including its level
        // lines. If they cannot be converted, InvalidParameterException is swallowed and the
        // holder's own settings are used.
        LastUsedIndicatorBean indicatorBean = clientSettingsStorage.getLastUsedIndicatorByName(indicatorName);
        if (indicatorBean != null) {
            try {
                IndicatorWrapper lastUsed = DDSChartsActionAdapter.convertToIndicatorWraper(indicatorBean, chartPanelId);
                if (lastUsed != null) {
                    indicatorWrapper.copySettingsFrom(lastUsed);
                    indicatorWrapper.setLevelInfoList(lastUsed.getLevelInfoList());
                }
            } catch (InvalidParameterException e) {
                // the settings of the holder stay
            }
        }
        // The period is checked after the saved settings are copied, so a period saved from
        // another chart is brought in line with this chart's period.
        indicatorWrapper.checkPeriod(chartBean.getJForexPeriod(), true);
        // Indicators flagged with an unstable period get a base period for the chart's data type
        // and period, but only when neither the saved settings nor the holder set one.
        if (indicatorWrapper.getIndicator().getIndicatorInfo().isUnstablePeriod() && indicatorWrapper.getBasePeriod() == null) {
            indicatorWrapper.setDefaultBasePeriodFor(chartBean.getDataType(), chartBean.getPeriod());
        }
        if (subPanelId >= 0) {
            ddsChartsController.addIndicator(chartPanelId, subPanelId, indicatorWrapper, true);
        } else {
            ddsChartsController.addIndicator(chartPanelId, indicatorWrapper, true);
        }
        // Recording comes after the indicator is added, so the last-used bean and the recent tree
        // node hold the final settings, periods included.
        clientSettingsStorage.addLastUsedIndicatorName(DDSChartsActionAdapter.convertToLastUsedIndicatorBean(indicatorWrapper));
        workspaceHelper.addRecentIndTreeNode(indicatorWrapper);
        return null;
    }
}
