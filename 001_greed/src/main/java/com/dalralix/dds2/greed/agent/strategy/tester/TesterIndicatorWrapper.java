package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.impl.IndicatorWrapper;

/**
 * An indicator that a strategy put on a chart of the historical tester; such indicators go with
 * the tester chart when it is rebuilt, and a reset clears their per-run settings.
 */
public class TesterIndicatorWrapper extends IndicatorWrapper {

    public TesterIndicatorWrapper(int id, String name) {
        super(id, name);
    }
}
