/*
 * Wraps a PresetsPanel for a plugin widget and links it to the plugin's IParametersEditor. The
 * plugin's bean is found by walking up from the widget's content panel to its PluginWidget
 * ancestor and looking up that widget's service id in the workspace tree's plugins node. The inner
 * PluginParamsPanel moves values both ways. It copies editor values into the active preset's
 * parameters, writes preset values into the editor, and relays configuration changes from the
 * plugin context. While it writes values itself, its adjusting flag is set, and parameterChanged()
 * then does not pass the change on to the PresetsPanel.
 */
package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.plugins.IPluginContext;
import com.dalralix.api.plugins.ui.JFPresetsPanel;
import com.dalralix.api.plugins.widget.IPluginWidget;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.gui.component.strategy.tab.parameter.IJFRunnableParamsPanel;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.PresetsPanel;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginBean;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginPreset;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.nodes.PluginsNode;
import com.dalralix.dds2.greed.gui.component.widget.plugin.PluginWidget;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class JFPresetsPanelImpl extends AbstractJFComponent<JComponent, PresetsPanel<PluginPreset, PluginBean>>
        implements JFPresetsPanel {
    private final PluginParamsPanel paramsPanel;

    JFPresetsPanelImpl(IPluginContext pluginContext, IPluginWidget pluginWidget,
            IParametersEditor parametersEditor) {
        // The bean must be found before anything is built. A widget that is not inside a
        // PluginWidget, or whose service id has no bean, ends in an IllegalStateException.
        PluginBean pluginBean = findPluginBean(pluginWidget);
        if (pluginBean == null) {
            throw new IllegalStateException("Plugin not found!");
        }
        this.paramsPanel = new PluginParamsPanel(pluginContext, pluginBean, parametersEditor);
        // The panel is built here from the bean and the parameter bridge, and the third argument
        // is null; createComponent below supplies nothing.
        this.component = new PresetsPanel<>(pluginBean, paramsPanel, null);
    }

    @Override
    protected PresetsPanel<PluginPreset, PluginBean> createComponent() {
        return null;
    }

    /**
     * Returns null when the content panel has no PluginWidget ancestor; otherwise returns the id
     * lookup's result.
     */
    private PluginBean findPluginBean(IPluginWidget pluginWidget) {
        PluginWidget widget = (PluginWidget) SwingUtilities.getAncestorOfClass(
                PluginWidget.class, pluginWidget.getContentPanel());
        PluginBean pluginBean = null;
        if (widget != null) {
            WorkspaceJTree workTree = GreedContext.getWorkspaceJTree();
            PluginsNode pluginsNode = workTree.getWorkspaceRoot().getPluginsNode();
            pluginBean = pluginsNode.getPluginBeanById(widget.getServiceId());
        }
        return pluginBean;
    }

    @Override
    public void updateParameters() {
        // Writes the active preset's values into the editor, then notifies the change listeners
        // once.
        paramsPanel.updateFromActivePreset();
    }

    @Override
    public void applySelectedPreset() {
        component.applySelectedPreset();
    }

    @Override
    public boolean parameterChanged() {
        // A change that arrives while the bridge is writing values itself is dropped and reported
        // as false. Only edits made outside those writes reach the panel and return true.
        if (!paramsPanel.isAdjusting()) {
            component.parameterChanged();
            return true;
        }
        return false;
    }

    @Override
    public void addChangeListener(ChangeListener changeListener) {
        paramsPanel.addChangeListener(changeListener);
    }

    public void removeChangeListener(ChangeListener changeListener) {
        paramsPanel.removeChangeListener(changeListener);
    }

    /**
     * Helper class that manages the IJFRunnableParamsPanel interface and listens for configuration events.
     */
    private class PluginParamsPanel implements IJFRunnableParamsPanel, PropertyChangeListener {
        private final PluginBean pluginBean;
        private final IParametersEditor parametersEditor;
        private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
        /**
         * Set and cleared inside a single method around each write this bridge makes to the editor
         * or bean. The outer class reads it through isAdjusting().
         */
        private boolean adjusting = false;

        public PluginParamsPanel(IPluginContext pluginContext, PluginBean pluginBean,
                IParametersEditor parametersEditor) {
            this.pluginBean = pluginBean;
            this.parametersEditor = parametersEditor;
            // With no active preset, the preset with id "DEFAULT_PRESET_ID" is used. If neither
            // exists, no configuration listeners are registered. Only the ids of the chosen
            // preset's parameters are watched.
            PluginPreset activePreset = (PluginPreset) pluginBean.getActivePreset();
            if (activePreset == null) {
                activePreset = (PluginPreset) pluginBean.getPresetBy("DEFAULT_PRESET_ID");
            }
            if (activePreset != null) {
                for (ParameterLocal parameter : activePreset.getParameters()) {
                    pluginContext.addConfigurationChangeListener(parameter.getId(), this);
                }
            }
        }

        @Override
        public List<ParameterLocal> getParameters() {
            // Uses the same fallback as the constructor and returns an empty list when neither
            // preset exists. Each parameter is copied with the editor's value, and its own preset
            // value is passed along to extractParameterValue.
            PluginPreset activePreset = (PluginPreset) pluginBean.getActivePreset();
            if (activePreset == null) {
                activePreset = (PluginPreset) pluginBean.getPresetBy("DEFAULT_PRESET_ID");
            }
            if (activePreset == null) {
                return Collections.emptyList();
            }
            List<ParameterLocal> newParameters = new ArrayList<ParameterLocal>();
            for (ParameterLocal parameterLocal : activePreset.getParameters()) {
                Object value = parametersEditor.extractParameterValue(parameterLocal.getId(),
                        parameterLocal.getValue());
                newParameters.add(ParameterLocal.copyOf(parameterLocal, value));
            }
            return newParameters;
        }

        @Override
        public void updateParameters(List<ParameterLocal> listParams) {
            // The listParams argument is not read; the panel's selected preset becomes the active
            // one. With no selection, nothing changes and nothing is saved. Otherwise the bean's
            // fields are refreshed under the adjusting flag, listeners are notified, and then the
            // bean is saved to settings storage.
            PluginPreset selectedPreset = component.getSelectedPreset();
            if (selectedPreset == null) {
                return;
            }
            pluginBean.setActivePreset(selectedPreset);
            adjusting = true;
            pluginBean.updateFieldsFromActivePreset();
            adjusting = false;
            firePresetChanged();

            ClientSettingsStorage clientSettingsStorage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
            clientSettingsStorage.savePluginBean(pluginBean);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // A change from outside an internal update is written under the flag and then
            // announced to listeners. During an internal update the value is only written, because
            // the method that set the flag notifies once when it finishes.
            if (!adjusting) {
                adjusting = true;
                parametersEditor.updateParameterValue(evt.getPropertyName(), evt.getNewValue());
                adjusting = false;
                firePresetChanged();
            } else {
                parametersEditor.updateParameterValue(evt.getPropertyName(), evt.getNewValue());
            }
        }

        public void updateFromActivePreset() {
            PluginPreset activePreset = (PluginPreset) pluginBean.getActivePreset();
            if (activePreset == null) {
                return;
            }
            // The flag keeps each write in the loop from reaching the panel through
            // parameterChanged, and a single notification follows the loop. Unlike getParameters,
            // there is no fallback to the default preset here: with no active preset, nothing is
            // written and nobody is notified.
            adjusting = true;
            for (ParameterLocal parameterLocal : activePreset.getParameters()) {
                parametersEditor.updateParameterValue(parameterLocal.getId(), parameterLocal.getValue());
            }
            adjusting = false;
            firePresetChanged();
        }

        public boolean isAdjusting() {
            return adjusting;
        }

        public void addChangeListener(ChangeListener changeListener) {
            listeners.add(changeListener);
        }

        public void removeChangeListener(ChangeListener changeListener) {
            listeners.remove(changeListener);
        }
        
        private void firePresetChanged() {
            for (ChangeListener listener : listeners) {
                // Each listener gets a fresh event whose source is the outer JFPresetsPanelImpl,
                // not this inner object.
                listener.stateChanged(new ChangeEvent(JFPresetsPanelImpl.this));
            }
        }
    }
}
