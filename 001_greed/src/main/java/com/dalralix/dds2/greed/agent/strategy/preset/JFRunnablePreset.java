package com.dalralix.dds2.greed.agent.strategy.preset;

import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;

import java.util.ArrayList;
import java.util.List;

/**
 * A named set of parameter values of a strategy or plugin. The values it was made with are kept,
 * so the preset can go back to them.
 */
public abstract class JFRunnablePreset {

    protected String id;
    protected String name;
    protected List<ParameterLocal> initialParameters;
    private List<ParameterLocal> parameters;

    protected JFRunnablePreset(String id, String name, List<ParameterLocal> parameters) {
        this.id = id;
        this.name = name;
        this.parameters = new ArrayList<>(parameters);
        this.initialParameters = new ArrayList<>();
        for (ParameterLocal parameter : parameters) {
            initialParameters.add(ParameterLocal.copyOf(parameter, parameter.getValue()));
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ParameterLocal> getParameters() {
        return parameters;
    }

    public void setStrategyParameters(List<ParameterLocal> parameters) {
        this.parameters = new ArrayList<>(parameters);
    }

    /** A preset of the same id and name holding the values it was made with. */
    public abstract JFRunnablePreset getInitialState();

    @Override
    public String toString() {
        return name;
    }
}
