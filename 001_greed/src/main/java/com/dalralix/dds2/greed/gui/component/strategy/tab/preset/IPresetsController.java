/*
 * Declares what a presets dialog or panel needs: loading a runnable's presets, finding one by id,
 * making the default one, getting parameters for a preset id, taking a parameters panel's values
 * into a preset and saving the list through the bean.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab.preset;

import com.dalralix.dds2.greed.agent.strategy.bean.JFRunnableBean;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.agent.strategy.preset.JFRunnablePreset;
import com.dalralix.dds2.greed.gui.component.strategy.tab.parameter.IJFRunnableParamsPanel;

import java.util.List;

/**
 * Loads, looks up, edits and saves the presets of a strategy, plugin or connector.
 */
public interface IPresetsController<P extends JFRunnablePreset, B extends JFRunnableBean<?, P>> {

    List<P> loadPresets(B bean, Object target);

    /**
     * PresetsController answers null when no preset has that id, and its loadPresets uses this to
     * decide whether to add the default preset.
     */
    P getPresetBy(List<P> presets, String presetId);

    P createDefaultPreset(B bean);

    List<ParameterLocal> retrievePresetParameters(String presetId, List<ParameterLocal> parameters);

    void updatePreset(IJFRunnableParamsPanel panel, P preset);

    void savePresets(B bean, List<P> presets);
}
