/*
 * Preset type for connector beans; it passes id, name and parameter list straight to
 * StrategyPreset and adds nothing else.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab.preset.mq4;

import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.agent.strategy.preset.StrategyPreset;

import java.util.List;

public class ConnectorPreset extends StrategyPreset {

    public ConnectorPreset(String id, String name, List<ParameterLocal> parameters) {
        super(id, name, parameters);
    }
}
