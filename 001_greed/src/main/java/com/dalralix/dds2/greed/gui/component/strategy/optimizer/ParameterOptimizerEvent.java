/*
 * Event naming the ParameterOptimizer that raised it. getSource narrows EventObject's Object
 * source back to that type, and the cast holds because the only constructor takes a
 * ParameterOptimizer.
 */
package com.dalralix.dds2.greed.gui.component.strategy.optimizer;

import java.util.EventObject;

/**
 * Parameter Optimizer Event
 */
public class ParameterOptimizerEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public ParameterOptimizerEvent(ParameterOptimizer source) {
        super(source);
    }

    @Override
    public ParameterOptimizer getSource() {
        return (ParameterOptimizer)super.getSource();
    }
}
