/*
 * Holds the optimization settings: a map from string keys to Variable arrays, a double drop-down
 * value and a batch size. These are set only through the constructors and read back through the
 * getters. The first two constructors fill the batch size with DEFAULT_BATCH_SIZE (100). The
 * single-argument constructor leaves the map null, so callers of getParameters must allow for
 * null.
 */
package com.dalralix.dds2.greed.gui.component.strategy.optimizer;

import com.dalralix.dds2.greed.agent.strategy.params.Variable;

import java.util.HashMap;

public class ParameterOptimizationData {

    public final static int DEFAULT_BATCH_SIZE = 100;
    
    private HashMap<String, Variable[]> parameters;
    private double dropDown;
    private int batchSize;
    
    public ParameterOptimizationData(double dropDown) {
        super();
        this.parameters = null;
        this.dropDown = dropDown;
        this.batchSize = DEFAULT_BATCH_SIZE;
    }
    
    public ParameterOptimizationData(HashMap<String, Variable[]> parameters, double dropDown) {
    	super();
    	// Keeps the caller's map reference itself, so later changes to that map show through
    	// getParameters.
    	this.parameters = parameters;
    	this.dropDown = dropDown;
        this.batchSize = DEFAULT_BATCH_SIZE;
    }

    public ParameterOptimizationData(HashMap<String, Variable[]> parameters, double dropDown, int batchSize) {
        super();
        this.parameters = parameters;
        this.dropDown = dropDown;
        this.batchSize = batchSize;
    }
    
	public HashMap<String, Variable[]> getParameters() {
		return parameters;
	}

	public double getDropDown() {
		return dropDown;
	}

    public int getBatchSize() {
        return batchSize;
    }
    
}
