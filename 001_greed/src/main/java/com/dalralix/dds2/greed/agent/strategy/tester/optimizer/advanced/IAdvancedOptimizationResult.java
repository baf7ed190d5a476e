package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced;

import com.dalralix.dds2.greed.agent.strategy.params.Variable;

import java.util.Map;

/**
 * One run of an optimization: the parameter values it used and the deposit it finished with.
 */
public interface IAdvancedOptimizationResult {

    Map<String, Variable> getStrategyParameters();

    double getFinishDeposit();
}
