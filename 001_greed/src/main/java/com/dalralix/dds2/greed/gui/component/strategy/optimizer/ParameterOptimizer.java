package com.dalralix.dds2.greed.gui.component.strategy.optimizer;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Parameter Optimizer
 */
public interface ParameterOptimizer {

    /**
     * Returns main component
     * @return
     */
    public Component getMainComponent();

    /**
     * Layout components in the component. Usually it is just
     * add em() or nothing when optCompInsideMain returned true
     * @param component
     * @param customData
     */
    public void layoutOptimizerComponents(JComponent component, Object customData);

    /**
     * Call this method to check validity of the plug-in (what user chose)
     * @throws CommitErrorException
     */
    public void validateParams() throws CommitErrorException;

    /**
     * Returns params (custom implementation)
     * @return
     */
    public Object[] getParams();

    /**
     * Sets parameters given in array. What are they and what order is up to implementation
     * @param params
     */
    public void setParams(Object[] params);

    /**
     * Returns total number of combinations for given parameters
     * @return
     */
    public long getParamsNumber();

    /**
     * Adds optimizer listener
     * @param listener
     */
    public void addOptimizerListener(ParameterOptimizerListener listener);

    /**
     * Removes optimizer listener
     * @param listener
     */
    public void removeOptimizerListener(ParameterOptimizerListener listener);

    /**
     * Indicates whether optimizer component are inside main component
     * Method must be consistent (always return same). Use this method
     * to leave placement (means components are on popup component) or
     * to move inside main component thus it will be visible on toolbar
     * @return
     */
    public boolean optCompInsideMain();
}
