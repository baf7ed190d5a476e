// Stand-in for the trading API's indicator holder (outside code): an indicator object with the context it runs in.
package com.dalralix.api.impl;

import com.dalralix.api.indicators.IIndicator;

public class IndicatorHolder {
    private final IIndicator indicator;
    private final IndicatorContext indicatorContext;

    public IndicatorHolder(IIndicator indicator, IndicatorContext indicatorContext) {
        this.indicator = indicator;
        this.indicatorContext = indicatorContext;
    }

    public IIndicator getIndicator() {
        return indicator;
    }
}
