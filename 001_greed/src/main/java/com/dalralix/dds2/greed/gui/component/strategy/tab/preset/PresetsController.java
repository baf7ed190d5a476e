package com.dalralix.dds2.greed.gui.component.strategy.tab.preset;

import com.dalralix.dds2.greed.agent.strategy.bean.JFRunnableBean;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.agent.strategy.preset.JFRunnablePreset;
import com.dalralix.dds2.greed.agent.strategy.preset.PresetsStorage;
import com.dalralix.dds2.greed.gui.component.strategy.tab.parameter.IJFRunnableParamsPanel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presets of one kind of runnable, kept in the presets file beside its pack. The default preset
 * is made from the runnable itself; the stored ones are read over its parameters.
 */
public abstract class PresetsController<P extends JFRunnablePreset, B extends JFRunnableBean<?, P>>
        implements IPresetsController<P, B> {

    protected static final Logger LOGGER = LoggerFactory.getLogger(PresetsController.class);

    /**
     * The stored presets, the default one first. When {@link #useInitialState()} is true the
     * stored default preset keeps its values and is reset to the runnable's own.
     */
    @Override
    public List<P> loadPresets(B bean, Object target) {
        P defaultPreset = createDefaultPreset(bean);
        List<P> presets = new ArrayList<>();
        String path = bean.getPresetsFilePath();
        if (path != null) {
            try {
                presets.addAll(PresetsStorage.load(new File(path), defaultPreset.getParameters(), this::createdPreset));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Cannot read presets of " + bean.getName(), e);
            }
        }
        P stored = getPresetBy(presets, defaultPreset.getId());
        if (stored == null) {
            presets.add(0, defaultPreset);
        } else if (useInitialState()) {
            P kept = createdPreset(stored.getId(), stored.getName(), defaultPreset.getParameters());
            kept.setStrategyParameters(stored.getParameters());
            presets.set(presets.indexOf(stored), kept);
        }
        return presets;
    }

    @Override
    public P getPresetBy(List<P> presets, String presetId) {
        for (P preset : presets) {
            if (preset.getId().equals(presetId)) {
                return preset;
            }
        }
        return null;
    }

    @Override
    public abstract P createDefaultPreset(B bean);

    protected abstract P createdPreset(String id, String presetName, List<ParameterLocal> parameters);

    /** Whether the default preset is reset to the runnable's own values. */
    protected boolean useInitialState() {
        return true;
    }

    /** Copies of the parameters for the preset of that id, to be edited without touching the preset. */
    @Override
    public List<ParameterLocal> retrievePresetParameters(String presetId, List<ParameterLocal> parameters) {
        List<ParameterLocal> copies = new ArrayList<>();
        for (ParameterLocal parameter : parameters) {
            copies.add(ParameterLocal.copyOf(parameter, parameter.getValue()));
        }
        return copies;
    }

    /** Takes the values entered in the panel into the preset. */
    @Override
    public void updatePreset(IJFRunnableParamsPanel panel, P preset) {
        preset.setStrategyParameters(panel.getParameters());
    }

    @Override
    public void savePresets(B bean, List<P> presets) {
        bean.setPresets(presets);
        bean.savePresets();
    }
}
