/*
 * A strategy parameter preset whose getInitialState rebuilds a new StrategyPreset from the values
 * it was constructed with.
 */
package com.dalralix.dds2.greed.agent.strategy.preset;

import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;

import java.util.List;

/**
 * A preset of strategy parameters.
 */
public class StrategyPreset extends JFRunnablePreset {

    public StrategyPreset(String id, String name, List<ParameterLocal> parameters) {
        super(id, name, parameters);
    }

    @Override
    public StrategyPreset getInitialState() {
        return new StrategyPreset(id, name, initialParameters);
    }
}
