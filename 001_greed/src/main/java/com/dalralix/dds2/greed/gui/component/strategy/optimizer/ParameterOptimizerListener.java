/*
 * Callback that objects registered with a ParameterOptimizer implement to hear when its parameters
 * change.
 */
package com.dalralix.dds2.greed.gui.component.strategy.optimizer;

import java.util.EventListener;

public interface ParameterOptimizerListener extends EventListener {
    public void parametersChanged(ParameterOptimizerEvent event);
}
