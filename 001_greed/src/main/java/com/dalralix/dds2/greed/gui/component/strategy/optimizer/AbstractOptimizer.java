/*
 * Holds the listeners and the mandatory and read-only flags shared by one-parameter optimizers,
 * and notifies the listeners when the values change.
 */
package com.dalralix.dds2.greed.gui.component.strategy.optimizer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

/**
 * Base of the optimizers of one parameter: their listeners and whether the parameter must have a
 * value or cannot be changed.
 */
public abstract class AbstractOptimizer implements ParameterOptimizer {

    /**
     * A copy-on-write list lets a listener add or remove listeners during a firing without a
     * ConcurrentModificationException.
     */
    private final List<ParameterOptimizerListener> listeners = new CopyOnWriteArrayList<>();
    private final boolean mandatory;
    private final boolean readOnly;

    protected AbstractOptimizer(boolean mandatory, boolean readOnly) {
        this.mandatory = mandatory;
        this.readOnly = readOnly;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /** Empties the container; a read-only parameter's container is disabled. */
    @Override
    public void layoutOptimizerComponents(JComponent component, Object customData) {
        // Subclasses call this first and add their own components after it.
        component.removeAll();
        component.setEnabled(!readOnly);
    }

    @Override
    public boolean optCompInsideMain() {
        return false;
    }

    @Override
    public void addOptimizerListener(ParameterOptimizerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeOptimizerListener(ParameterOptimizerListener listener) {
        listeners.remove(listener);
    }

    protected void fireParametersChanged() {
        // One event object is shared by all listeners of a firing.
        ParameterOptimizerEvent event = new ParameterOptimizerEvent(this);
        for (ParameterOptimizerListener listener : listeners) {
            listener.parametersChanged(event);
        }
    }
}
