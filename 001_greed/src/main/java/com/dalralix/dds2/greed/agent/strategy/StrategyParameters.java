package com.dalralix.dds2.greed.agent.strategy;

import com.dalralix.dds2.greed.agent.strategy.params.Variable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The parameter values last given to each strategy, by strategy name, for this run of the
 * platform; the parameter dialog starts from them.
 */
public final class StrategyParameters {

    private static final Map<String, HashMap<String, Variable>> PARAMETERS = new ConcurrentHashMap<>();

    private StrategyParameters() {
    }

    /** The remembered values of the strategy by parameter id; an empty map, kept, for a new name. */
    public static HashMap<String, Variable> getParameters(String strategyName) {
        return PARAMETERS.computeIfAbsent(strategyName, name -> new HashMap<>());
    }
}
