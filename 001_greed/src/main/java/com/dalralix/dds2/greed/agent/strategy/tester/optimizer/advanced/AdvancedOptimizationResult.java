/*
 * Holds one optimization run: the parameter values by name, plus the start and finish deposits,
 * all given to the constructor.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced;

import com.dalralix.dds2.greed.agent.strategy.params.Variable;

import java.util.Map;

public class AdvancedOptimizationResult implements IAdvancedOptimizationResult {

    /**
     * Not final, unlike the deposits, so setStrategyParameters can replace the map after
     * construction. The map is kept as passed.
     */
    private Map<String, Variable> strategyParameters;
    private final double startDeposit;
    private final double finishDeposit;

    public AdvancedOptimizationResult(Map<String, Variable> strategyParameters, double startDeposit, double finishDeposit) {
        this.strategyParameters = strategyParameters;
        this.startDeposit = startDeposit;
        this.finishDeposit = finishDeposit;
    }

    @Override
    public Map<String, Variable> getStrategyParameters() {
        return strategyParameters;
    }

    public void setStrategyParameters(Map<String, Variable> strategyParameters) {
        this.strategyParameters = strategyParameters;
    }

    @Override
    public double getFinishDeposit() {
        return finishDeposit;
    }
}
