/*
 * Resets an indicator on a chart, or each indicator in a list, to its default settings and then
 * refreshes it in its sub-panel of the chart.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.api.Period;
import com.dalralix.api.impl.IndicatorWrapper;
import com.dalralix.charts.math.indicators.IndicatorsProvider;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterIndicatorWrapper;
import com.dalralix.dds2.greed.gui.component.tree.nodes.ChartTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.IndicatorTreeNode;

import java.util.List;

class ResetIndicatorAction extends TreeAction {

    protected ResetIndicatorAction() {}

    @Override
    protected Object executeInternal(Object param) {
        // A list is handled by recursing on each element, so every element must be an indicator
        // node whose parent is a chart node.
        if (param instanceof List) {
            for (Object p : (List) param) {
                executeInternal(p);
            }
            return null;
        }

        IndicatorTreeNode indicatorTreeNode = (IndicatorTreeNode) param;
        ChartTreeNode chartTreeNode = (ChartTreeNode) indicatorTreeNode.getParent();

        IndicatorWrapper indicatorWrapper = indicatorTreeNode.getIndicator();
        // A tester wrapper is reset in place by clearing its instrument, period, offer side and
        // showing periods. Any other wrapper copies the settings of a new wrapper built with the
        // same name and chart id.
        if (indicatorWrapper instanceof TesterIndicatorWrapper) {
            indicatorWrapper.setRecalculateOnNewCandleOnly(false);
            indicatorWrapper.setInstrument(null);
            indicatorWrapper.setPeriod(null);
            indicatorWrapper.setOfferSide(null);
            indicatorWrapper.setShowingPeriods(null);
        } else {
            IndicatorWrapper newIndicatorWrapper = new IndicatorWrapper(indicatorWrapper.getName(), chartTreeNode.getChartId());
            indicatorWrapper.copySettingsFrom(newIndicatorWrapper);
        }

        // A custom period registered for this indicator name replaces the period that was just
        // reset.
        Period period = IndicatorsProvider.getIndicatorCustomPeriod(indicatorWrapper.getName());
        if (period != null) {
            indicatorWrapper.setPeriod(period);
        }
        // Indicators with an unstable period get a default base period from the chart's data type
        // and period. This is skipped when no chart bean is found for the chart id.
        if (indicatorWrapper.getIndicator().getIndicatorInfo().isUnstablePeriod()) {
            int chartId = chartTreeNode.getChartId();
            ChartBean chartBean = ddsChartsController.synchronizeAndGetChartBean(chartId);
            if (chartBean != null) {
                indicatorWrapper.setDefaultBasePeriodFor(chartBean.getDataType(), chartBean.getPeriod());
            }
        }

        if (indicatorWrapper.isLevelsEnabled()) {
            indicatorWrapper.setLevelInfoList(null);
        }

        ddsChartsController.refreshIndicator(chartTreeNode.getChartId(), indicatorTreeNode.getSubPanelId(), indicatorWrapper);
        return null;
    }

}
