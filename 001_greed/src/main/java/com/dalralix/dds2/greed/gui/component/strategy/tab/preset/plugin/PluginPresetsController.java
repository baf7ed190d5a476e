/*
 * Creates and refreshes plugin presets by reflection. createDefaultPreset turns each Configurable
 * field in the bean's field map into a parameter in map order, so configurer parameters come
 * first, the order that PluginPreset's system/user split counts on. updateActivePreset reads the
 * plugin's current field values back into the active preset's user parameters. It replaces the
 * preset's list only when at least one value differs.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin;

import com.dalralix.api.Configurable;
import com.dalralix.api.plugins.Plugin;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.PresetsController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PluginPresetsController extends PresetsController<PluginPreset, PluginBean> {

    @Override
    public PluginPreset createDefaultPreset(PluginBean pluginBean) {
        Map<Field, Object> fieldMap = pluginBean.getFieldMap();
        List<ParameterLocal> parameters = new ArrayList<>();

        for (Map.Entry<Field, Object> entry : fieldMap.entrySet()) {
            Field field = entry.getKey();
            Object object = entry.getValue();
            Configurable configurable = field.getAnnotation(Configurable.class);

            if (configurable != null) {
                ParameterLocal strategyParameter;
                try {
                    // A field whose parameter cannot be built is logged and left out, and a null
                    // result is dropped too, so the list can be shorter than the number of
                    // Configurable fields.
                    strategyParameter = ParameterLocal.create(field, "DEFAULT_PRESET_ID", object);
                } catch (Exception ex) {
                    LOGGER.error(ex.getMessage(), ex);
                    continue;
                }
                if (strategyParameter != null) {
                    parameters.add(strategyParameter);
                }
            }
        }

        PluginPreset preset = createdPreset("DEFAULT_PRESET_ID", "Default Preset", parameters);
        return preset;
    }

    public void updateActivePreset(PluginBean pluginBean) {
        PluginPreset activePreset = pluginBean.getActivePreset();

        // Only user parameters are fetched and refreshed; system parameters are carried over
        // unchanged below.
        List<ParameterLocal> parameterLocals = pluginBean.getPresetsController().retrievePresetParameters(activePreset.getId(),
            activePreset.getUserParams());

        Map<Field, Object> fieldMap = pluginBean.getFieldMap();

        Plugin plugin = null;
        try {
            // If the plugin cannot be obtained, plugin stays null and the loop below still runs.
            plugin = pluginBean.getPluginWrapper().getJFRunnable();
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
        }

        boolean changed = false;

        for (ParameterLocal parameterLocal : parameterLocals) {
            for (Field field : fieldMap.keySet()) {
                if (field.getName().equals(parameterLocal.getId())) {
                    try {
                        Object value = field.get(plugin);
                        Object originalValue = parameterLocal.getValue();

                        // Objects.equals also covers nulls; a field holding 10 against a stored 5
                        // sets the parameter to 10 and marks the preset changed.
                        if (!Objects.equals(value, originalValue)) {
                            parameterLocal.setValue(value);
                            changed = true;
                        }
                    } catch (IllegalAccessException ex) {
                        LOGGER.error(ex.getMessage(), ex);
                    }

                    break;
                }
            }
        }

        if (changed) {
            // System parameters go first and the refreshed user parameters after them, which keeps
            // the order getSystemParams and getUserParams split on.
            List<ParameterLocal> allParams = new ArrayList<>();
            allParams.addAll(activePreset.getSystemParams());
            allParams.addAll(parameterLocals);
            activePreset.setStrategyParameters(allParams);
        }
    }

    @Override
    protected PluginPreset createdPreset(String id, String presetName, List<ParameterLocal> parameters) {
        // Factory the base controller uses to build plugin presets from an id, name and
        // parameters.
        return new PluginPreset(id, presetName, parameters);
    }
}
