/*
 * Wraps a loaded plugin as a runnable bean. The constructor copies the pack, name and files from
 * the PluginWrapper, loads the plugin's presets, picks the requested preset or else the one with
 * id DEFAULT_PRESET_ID, and pushes that preset's values into the objects. Values move by
 * reflection: getFieldMap pairs each public field of the configurer and of the plugin with the
 * object that owns it, and updateFieldsFromActivePreset matches parameters to those fields by
 * name, writes them and fires change events. The bean keeps one PluginConfigurer and one
 * PluginPresetsController for its lifetime; resetConfigurer swaps only the configurer.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin;

import com.dalralix.api.Configurable;
import com.dalralix.api.impl.PluginWrapper;
import com.dalralix.api.impl.connect.plugin.PluginConfigurer;
import com.dalralix.api.plugins.Plugin;
import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.agent.JFRunnables;
import com.dalralix.dds2.greed.agent.strategy.StrategyType;
import com.dalralix.dds2.greed.agent.strategy.bean.JFRunnableBean;
import com.dalralix.dds2.greed.agent.strategy.bean.JFRunnableStatus;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginBean extends JFRunnableBean<Plugin, PluginPreset> {
    private static final Logger LOGGER = LoggerFactory.getLogger(PluginBean.class);

    private final PluginWrapper pluginWrapper;

    private PluginConfigurer configurer;
    private PluginPresetsController presetsController;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean pluginExample = false;

    public PluginBean(PluginWrapper pluginWrapper) {
        // Takes a fresh service id and no requested preset, so the default preset becomes active.
        this(pluginWrapper, IdManager.getInstance().getNextServiceId(), null);
    }

    public PluginBean(PluginWrapper pluginWrapper, int id, String activePresetId) {
        this.pluginWrapper = pluginWrapper;
        configurer = new PluginConfigurer();
        presetsController = new PluginPresetsController();

        // A null pack skips the target and access checks and construction goes on.
        this.pack = (pluginWrapper.getPack());
        if (this.pack != null) {
            if (!(this.pack.getTarget() instanceof Plugin)) {
                LOGGER.error("An attempt to load plugin from non-plugin file " + pluginWrapper.getBinaryFile().getName());
                // Returning here leaves id, status, name, files and presets unset for a pack whose
                // target is not a Plugin.
                return;
            }

            // Full access is granted whenever the pack asks for it.
            if (this.pack.isFullAccessRequested()) {
                this.pack.setFullAccess(true);
            }
        }

        setId(id);
        resetDates();
        setType(StrategyType.LOCAL);
        setStatus(JFRunnableStatus.STOPPED);

        String name = pluginWrapper.getName();
        // "Alerts.jfx" becomes "Alerts"; a name with no dot is kept whole.
        setName(name.indexOf('.') >= 0 ? name.substring(0, name.lastIndexOf('.')) : name);

        setSourceFile(pluginWrapper.getSourceFile());
        setBinaryFile(pluginWrapper.getBinaryFile());
        if (binaryFile != null) {
            setLastModifiedDate(binaryFile.lastModified());
        }

        Plugin plugin = getJFRunnable();

        if (plugin != null) {

            List<PluginPreset> pluginPresets = presetsController.loadPresets(this, plugin);
            setPresets(pluginPresets);

            // A requested id is tried first; if no preset is active afterwards, the default id is
            // tried next.
            if (activePresetId != null) {
                PluginPreset activePreset = presetsController.getPresetBy(pluginPresets, activePresetId);
                setActivePreset(activePreset);
            }

            if (getActivePreset() == null) {
                PluginPreset activePreset = presetsController.getPresetBy(pluginPresets, "DEFAULT_PRESET_ID");
                setActivePreset(activePreset);
            }

            // Needs an active preset, since updateFieldsFromActivePreset reads it without a null
            // check.
            updateFieldsFromActivePreset();
        }
    }

    /**
     * Returns null when the plugin cannot be obtained or the configurer is null; otherwise it
     * returns configurer fields first, then plugin fields, in insertion order.
     */
    public Map<Field, Object> getFieldMap() {
        Map<Field, Object> fieldMap = new LinkedHashMap<>();

        Plugin plugin = null;
        try {
            plugin = pluginWrapper.getJFRunnable();
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
        }

        if (plugin != null && configurer != null) {
            for (Field field : configurer.getClass().getFields()) {
                fieldMap.put(field, configurer);
            }
            for (Field field : plugin.getClass().getFields()) {
                fieldMap.put(field, plugin);
            }
        } else {
            LOGGER.warn("Can't fetch plugin fields, either plugin configurer or plugin class is null!");
            return null;
        }

        return fieldMap;
    }

    public void updateFieldsFromActivePreset() {
        setRunningPresetName(getActivePreset().getName());
        setActivePreset(getActivePreset());

        List<ParameterLocal> newParams = getActivePreset().getParameters();

        Map<Field, Object> fieldMap = getFieldMap();

        Object object;

        for (ParameterLocal newParam : newParams) {
            try {
                Field field = null;
                object = null;

                // The loop does not stop at a match, so if the configurer and the plugin both have
                // a field with the parameter's id, the plugin's field, added later, wins.
                for (Map.Entry<Field, Object> entry : fieldMap.entrySet()) {
                    if (entry.getKey().getName().equals(newParam.getId())) {
                        field = entry.getKey();
                        object = entry.getValue();
                    }
                }

                // Parameters with no matching public field are skipped.
                if (field == null) {
                    continue;
                }

                Configurable configurable = field.getAnnotation(Configurable.class);

                // Only fields marked Configurable and not readOnly are written; all others keep
                // their current value.
                if (configurable != null && !configurable.readOnly()) {
                    Object oldValue = field.get(object);

                    Object newValue;

                    if (field.getType().equals(File.class)) {
                        // File parameters are held as text, so the value goes through
                        // String.valueOf before a File is built from it.
                        newValue = new File(String.valueOf((Object) newParam.getValue()));
                        field.set(object, newValue);
                    } else {
                        newValue = newParam.getValue();
                        field.set(object, newValue);
                    }

                    // Two events fire per written field, one under the Java field name and one
                    // under the Configurable value, so listeners keyed by either name are
                    // notified.
                    JFRunnables.get().fireConfigurationPropertyChange(getRunningProcessId(),
                        new PropertyChangeEvent(object, field.getName(), oldValue, newValue));
                    JFRunnables.get().fireConfigurationPropertyChange(getRunningProcessId(),
                        new PropertyChangeEvent(object, configurable.value(), oldValue, newValue));
                }
            } catch (Exception ex) {
                // A failure on one parameter is logged, and the remaining parameters are still
                // applied.
                LOGGER.error(ex.getMessage(), ex);
            }
        }
    }

    public PluginPresetsController getPresetsController() {
        return presetsController;
    }

    public PluginConfigurer getConfigurer() {
        return configurer;
    }

    public void resetConfigurer() {
        // The old configurer's values are dropped; later getFieldMap calls reflect the fresh
        // instance.
        configurer = new PluginConfigurer();
    }

    public PluginWrapper getPluginWrapper() {
        return pluginWrapper;
    }

    public boolean isPluginExample() {
        return pluginExample;
    }

    public void setPluginExample(boolean pluginExample) {
        this.pluginExample = pluginExample;
    }
}
