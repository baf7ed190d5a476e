package com.dalralix.dds2.greed.gui.component.strategy.tab.preset.mq4;

import com.dalralix.converter.properties.ConnectorProperties;
import com.dalralix.converter.properties.IndicatorProperties;
import com.dalralix.converter.properties.StrategyProperties;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.PresetsController;
import com.dalralix.dds2.greed.util.CompilerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConnectorPresetsController extends PresetsController<ConnectorPreset, ConnectorBean> {

    /**
     * Creates connector properties from existing connector file, applying the saved preset values if there are any.
     *
     * @param targetFile File that connector with saved properties will be attached to
     * @param sourceCode Source code of connector
     * @param isStrategy <code>true</code> if we bind strategy, <code>false</code> if indicator.
     * @return Connector properties with initial values as they used to be in last presets.
     */
    public static ConnectorProperties getPresetProperties(File targetFile, StringBuilder sourceCode, boolean isStrategy)
        throws IllegalArgumentException {

        // The parser is chosen by isStrategy alone; the source code does not decide it.
        ConnectorProperties properties = isStrategy ? new StrategyProperties(sourceCode) : new IndicatorProperties(sourceCode);

        // this bean with active preset will hold saved values as they were
        ConnectorBean connectorBean = new ConnectorBean(properties, targetFile);
        ConnectorPresetsController presetsController = new ConnectorPresetsController();

        // The lookup goes through the bean's pack, so a bean whose pack failed to load gives null
        // here.
        ConnectorPreset savedPreset = presetsController.getSavedPreset(connectorBean);
        List<ParameterLocal> parameterLocals = new ArrayList<>();

        // Without a saved preset, an empty list is passed on, so no saved values are applied.
        if (savedPreset != null) {
            connectorBean.setActivePreset(savedPreset);
            parameterLocals = savedPreset.getParameters();
        }

        ConnectorProperties updatedProperties = CompilerUtils.getUpdatedConnectorProperties(properties, parameterLocals);

        return updatedProperties;
    }

    /**
     * Returns the first stored preset not named DEFAULT_PRESET_NAME, or null. A stored list
     * holding a single preset never counts as saved, even if that preset has another name.
     */
    public ConnectorPreset getSavedPreset(ConnectorBean bean) {
        
        if (bean.getPack() == null) {
            return null;
        }
        
        List<ConnectorPreset> presets = super.loadPresets(bean, bean.getPack().getTarget());
        if (presets.size() > 1) {
            for (ConnectorPreset preset : presets) {
                if (!preset.getName().equals(ConnectorPresetProperties.DEFAULT_PRESET_NAME)) {
                    return preset;
                }
            }
        }
        return null;
    }

    @Override
    public ConnectorPreset createDefaultPreset(ConnectorBean bean) {
        // Returns the active preset object itself, not a new one, so changes to either are shared.
        return bean.getActivePreset();
    }

    @Override
    protected boolean useInitialState() {
        return false;
    }

    @Override
    protected ConnectorPreset createdPreset(String id, String presetName, List<ParameterLocal> parameters) {
        return new ConnectorPreset(id, presetName, parameters);
    }

}
