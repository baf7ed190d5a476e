package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced;

import com.dalralix.dds2.greed.agent.strategy.params.Variable;

/**
 * A strategy parameter of an optimization and the values tried for it.
 */
public class OptimizationParameter {

    public final String name;
    public final Variable[] values;

    public OptimizationParameter(String name, Variable[] values) {
        this.name = name;
        this.values = values;
    }
}
