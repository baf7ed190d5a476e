package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced;

import java.util.List;
import java.util.Map;

/**
 * All runs of an optimization and its parameters by name.
 */
public interface IAdvancedOptimizationResults {

    List<IAdvancedOptimizationResult> getResults();

    Map<String, OptimizationParameter> getStrategyParameters();
}
