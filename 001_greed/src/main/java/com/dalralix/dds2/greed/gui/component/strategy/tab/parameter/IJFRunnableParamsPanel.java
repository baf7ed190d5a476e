package com.dalralix.dds2.greed.gui.component.strategy.tab.parameter;

import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;

import java.util.List;

/**
 * A panel that edits the parameters of a strategy or plugin.
 */
public interface IJFRunnableParamsPanel {

    /** The parameters with the values now entered. */
    List<ParameterLocal> getParameters();

    /** Shows these parameters and their values. */
    void updateParameters(List<ParameterLocal> parameters);
}
