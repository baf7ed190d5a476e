/*
 * Bundles all runs of an optimization with the parameters it varied, keyed by name. Both are set
 * once in the constructor, and the getters return the same list and map, so a caller's changes
 * show through to every other holder.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced;

import java.util.List;
import java.util.Map;

public class AdvancedOptimizationResults implements IAdvancedOptimizationResults {

    private final List<IAdvancedOptimizationResult> results;
    private final Map<String, OptimizationParameter> strategyParameters;

    public AdvancedOptimizationResults(List<IAdvancedOptimizationResult> results,
            Map<String, OptimizationParameter> strategyParameters) {
        this.results = results;
        this.strategyParameters = strategyParameters;
    }

    @Override
    public List<IAdvancedOptimizationResult> getResults() {
        return results;
    }

    @Override
    public Map<String, OptimizationParameter> getStrategyParameters() {
        return strategyParameters;
    }
}
