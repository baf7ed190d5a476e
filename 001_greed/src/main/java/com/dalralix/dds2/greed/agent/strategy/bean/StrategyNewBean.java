package com.dalralix.dds2.greed.agent.strategy.bean;

import com.dalralix.api.Configurable;
import com.dalralix.api.IConsole;
import com.dalralix.api.IStrategy;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.compiler.JFXCompiler;
import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.agent.strategy.preset.StrategyPreset;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

/**
 * The platform's record of a strategy: its files, presets and run state.
 */
public class StrategyNewBean extends JFRunnableBean<IStrategy, StrategyPreset> {

    public static final String DEFAULT_PRESET_ID = "DEFAULT_PRESET_ID";
    static final String DEFAULT_PRESET_NAME = "Default Preset";
    static final String GIVEN_PRESET_ID = "GIVEN_PRESET_ID";

    private byte[] sourceAsBytes;

    /**
     * A bean for a strategy file: a pack is loaded, a source is compiled first when its pack is
     * missing or older. The presets file beside the pack is read.
     */
    public static StrategyNewBean createRunnableBean(File file) throws IOException, GeneralSecurityException {
        StrategyNewBean bean = new StrategyNewBean();
        bean.setId(com.dalralix.charts.persistence.IdManager.getInstance().getNextServiceId());
        String fileName = file.getName();
        bean.setName(fileName.lastIndexOf('.') > 0 ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName);
        if (fileName.endsWith(".java")) {
            bean.setSourceFile(file);
            File binary = new File(bean.getBinaryFilePath());
            if (!binary.isFile() || binary.lastModified() < file.lastModified()) {
                IConsole console = (IConsole) GreedContext.get(GreedContext.PLATFORM_CONSOLE);
                if (!JFXCompiler.getInstance().compile(file, ServiceSourceType.STRATEGY, console, false, null, false)) {
                    throw new IOException("Cannot compile " + fileName);
                }
            }
            bean.setBinaryFile(binary);
        } else {
            bean.setBinaryFile(file);
        }
        if (bean.getJFRunnable() == null) {
            throw new IOException("Cannot load strategy from " + file);
        }
        bean.setLastModifiedDate(bean.getBinaryFile().lastModified());
        bean.loadPresets();
        return bean;
    }

    /** The configurable fields of the loaded strategy, in declaration order. */
    private List<Field> configurableFields(Object target) {
        List<Field> fields = new ArrayList<>();
        for (Field field : target.getClass().getFields()) {
            if (field.isAnnotationPresent(Configurable.class)) {
                fields.add(field);
            }
        }
        return fields;
    }

    /** Sets the configurable fields of the loaded strategy, in declaration order, to the values. */
    public void setConfigurables(Object[] values) throws IllegalAccessException {
        IStrategy target = getJFRunnable();
        if (target == null) {
            throw new IllegalStateException("The strategy " + getName() + " is not loaded");
        }
        List<Field> fields = configurableFields(target);
        if (fields.size() != values.length) {
            throw new IllegalArgumentException(getName() + " has " + fields.size() + " parameters, "
                    + values.length + " values were given");
        }
        for (int i = 0; i < values.length; i++) {
            fields.get(i).set(target, values[i]);
        }
    }

    /** Makes a preset of the values, in the order of the configurable fields, the active one. */
    public void setConfigurablesAsActivePreset(Object[] values) {
        StrategyPreset defaultPreset = createDefaultPreset();
        List<ParameterLocal> parameters = new ArrayList<>();
        for (int i = 0; i < defaultPreset.getParameters().size() && i < values.length; i++) {
            parameters.add(ParameterLocal.copyOf(defaultPreset.getParameters().get(i), values[i]));
        }
        StrategyPreset preset = new StrategyPreset(GIVEN_PRESET_ID, getName(), parameters);
        List<StrategyPreset> presets = new ArrayList<>(getPresets());
        presets.remove(getPresetBy(GIVEN_PRESET_ID));
        presets.add(preset);
        setPresets(presets);
        setActivePreset(preset);
    }

    /** The preset of the loaded strategy's current field values; null when it is not loaded. */
    @Override
    public StrategyPreset createDefaultPreset() {
        IStrategy target = getJFRunnable();
        if (target == null) {
            return null;
        }
        List<ParameterLocal> parameters = new ArrayList<>();
        for (Field field : configurableFields(target)) {
            try {
                ParameterLocal parameter = ParameterLocal.create(field, DEFAULT_PRESET_ID, target);
                if (parameter != null) {
                    parameters.add(parameter);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return new StrategyPreset(DEFAULT_PRESET_ID, DEFAULT_PRESET_NAME, parameters);
    }

    /** Writes the values of the active preset into the fields of the given strategy instance. */
    public void applyActivePreset(IStrategy target) throws IllegalAccessException {
        StrategyPreset preset = getActivePreset();
        if (preset == null) {
            return;
        }
        for (ParameterLocal parameter : preset.getParameters()) {
            try {
                Field field = target.getClass().getField(parameter.getId());
                if (!field.getAnnotation(Configurable.class).readOnly()) {
                    field.set(target, (Object) parameter.getValue());
                }
            } catch (NoSuchFieldException | NullPointerException e) {
                // the strategy no longer has this parameter
            }
        }
        setRunningPresetName(preset.getName());
    }

    /** The source held in memory (a downloaded strategy), or null when it is read from the source file. */
    public byte[] getSourceAsBytes() {
        return sourceAsBytes;
    }

    protected void setSourceAsBytes(byte[] sourceAsBytes) {
        this.sourceAsBytes = sourceAsBytes;
    }
}
