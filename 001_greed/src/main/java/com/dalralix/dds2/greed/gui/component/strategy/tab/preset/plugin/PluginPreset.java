/*
 * Preset for plugins whose parameter list starts with the configurer's system parameters, followed
 * by the plugin's own ones. The split point is counted once, at class load, as the number of
 * public PluginConfigurer fields that carry Configurable.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin;

import com.dalralix.api.Configurable;
import com.dalralix.api.impl.connect.plugin.PluginConfigurer;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.agent.strategy.preset.JFRunnablePreset;

import java.lang.reflect.Field;
import java.util.List;

public class PluginPreset extends JFRunnablePreset {
    public static int SYSTEM_PARAM_COUNT = 0;

    static {
        for (Field field : PluginConfigurer.class.getFields()) {
            Configurable configurable = field.getAnnotation(Configurable.class);

            if (configurable != null) {
                SYSTEM_PARAM_COUNT++;
            }
        }
    }

    public PluginPreset(String id, String name, List<ParameterLocal> parameters) {
        super(id, name, parameters);
    }

    public List<ParameterLocal> getSystemParams() {
        // With a count of 3 and 8 parameters, system parameters are indices 0–2 and user
        // parameters 3–7. A list shorter than the count makes subList throw.
        return getParameters().subList(0, SYSTEM_PARAM_COUNT);
    }

    public List<ParameterLocal> getUserParams() {
        return getParameters().subList(SYSTEM_PARAM_COUNT, getParameters().size());
    }

    @Override
    public PluginPreset getInitialState() {
        // Rebuilds the preset from initialParameters, keeping the same id and name.
        return new PluginPreset(id, name, initialParameters);
    }
}
