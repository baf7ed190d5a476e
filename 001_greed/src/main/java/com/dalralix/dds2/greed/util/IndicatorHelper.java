package com.dalralix.dds2.greed.util;

import com.dalralix.api.impl.History;
import com.dalralix.api.impl.IndicatorContext;
import com.dalralix.charts.persistence.ChartBean;

/**
 * Builds the context an indicator added to a chart is calculated in: the chart's history and the
 * platform's notifications. It has no feed of its own, so the indicator follows its chart's
 * instrument, period and side.
 */
public final class IndicatorHelper {

    private IndicatorHelper() {
    }

    public static IndicatorContext createIndicatorContext(History history, INotificationUtils notificationUtils, ChartBean chartBean) {
        return new IndicatorContext(history, notificationUtils, null);
    }
}
