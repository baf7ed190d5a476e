package com.dalralix.dds2.greed.agent.strategy.bean;

import com.dalralix.api.impl.JFRunnableWrapper;
import com.dalralix.api.impl.PluginWrapper;
import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.api.plugins.Plugin;
import com.dalralix.dds2.greed.agent.compiler.JFXPack;
import com.dalralix.dds2.greed.agent.strategy.StrategyType;
import com.dalralix.dds2.greed.agent.strategy.preset.JFRunnablePreset;
import com.dalralix.dds2.greed.agent.strategy.preset.PresetsStorage;
import com.dalralix.dds2.greed.agent.strategy.preset.StrategyPreset;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform's record of a strategy or plugin file: its files, its loaded pack, its presets and
 * its run state.
 *
 * @param <R> the runnable type (strategy or plugin)
 * @param <P> the preset type
 */
public class JFRunnableBean<R, P extends JFRunnablePreset> {

    private static final Logger LOGGER = LoggerFactory.getLogger(JFRunnableBean.class);

    protected JFXPack pack;
    protected File binaryFile;

    private Integer id;
    private String name;
    private File sourceFile;
    private long lastModifiedDate;
    private StrategyType type = StrategyType.LOCAL;
    private volatile JFRunnableStatus status = JFRunnableStatus.STOPPED;
    private long startDate;
    private List<P> presets = new ArrayList<>();
    private P activePreset;
    private String runningPresetName;
    private volatile long runningProcessId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public StrategyType getType() {
        return type;
    }

    public void setType(StrategyType type) {
        this.type = type;
    }

    public JFRunnableStatus getStatus() {
        return status;
    }

    /** Also records when the run started. */
    public void setStatus(JFRunnableStatus status) {
        this.status = status;
        if (status == JFRunnableStatus.RUNNING) {
            startDate = System.currentTimeMillis();
        }
    }

    /** Forgets the start time of the last run. */
    public void resetDates() {
        startDate = 0;
    }

    public long getStartDate() {
        return startDate;
    }

    public File getSourceFile() {
        return sourceFile;
    }

    public void setSourceFile(File sourceFile) {
        this.sourceFile = sourceFile;
    }

    public File getBinaryFile() {
        return binaryFile;
    }

    /** A new binary file drops the pack loaded from the old one. */
    public void setBinaryFile(File binaryFile) {
        if (binaryFile == null || !binaryFile.equals(this.binaryFile)) {
            pack = null;
        }
        this.binaryFile = binaryFile;
    }

    /** The binary file, or where the compiler writes it: the .jfx beside the source. */
    public String getBinaryFilePath() {
        if (binaryFile != null) {
            return binaryFile.getPath();
        }
        if (sourceFile == null) {
            return null;
        }
        String fileName = sourceFile.getName();
        int dot = fileName.lastIndexOf('.');
        return new File(sourceFile.getParentFile(), (dot > 0 ? fileName.substring(0, dot) : fileName) + ".jfx").getPath();
    }

    public void setLastModifiedDate(long lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public JFXPack getPack() {
        return pack;
    }

    public void setPack(JFXPack pack) {
        this.pack = pack;
    }

    /** The instance of the loaded pack, loading the binary file once; null when it cannot be loaded. */
    public R getJFRunnable() {
        return getJFRunnable(true);
    }

    /** With useLoaded false, the pack is loaded again, giving a fresh instance. */
    @SuppressWarnings("unchecked")
    public R getJFRunnable(boolean useLoaded) {
        if (pack == null || !useLoaded) {
            File file = binaryFile != null ? binaryFile : getBinaryFilePath() != null ? new File(getBinaryFilePath()) : null;
            if (file == null || !file.isFile()) {
                return null;
            }
            try {
                pack = JFXPack.loadFromPack(file);
            } catch (IOException e) {
                LOGGER.error(e.getMessage(), e);
                return null;
            }
        }
        return (R) pack.getTarget();
    }

    /** A wrapper of the kind the runnable type calls for, over this bean's files. */
    public JFRunnableWrapper<?> getRunnableWrapper() {
        JFRunnableWrapper<?> wrapper;
        if (Plugin.class.isAssignableFrom(runnableType())) {
            wrapper = new PluginWrapper();
        } else {
            StrategyWrapper strategyWrapper = new StrategyWrapper();
            strategyWrapper.setBean(this);
            wrapper = strategyWrapper;
        }
        wrapper.setSourceFile(sourceFile);
        wrapper.setBinaryFile(binaryFile);
        return wrapper;
    }

    private Class<?> runnableType() {
        for (Class<?> c = getClass(); c != JFRunnableBean.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == JFRunnableBean.class) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                return argument instanceof Class ? (Class<?>) argument : Object.class;
            }
        }
        return Object.class;
    }

    public List<P> getPresets() {
        return presets;
    }

    public void setPresets(List<P> presets) {
        this.presets = presets;
    }

    public P getActivePreset() {
        return activePreset;
    }

    public void setActivePreset(P activePreset) {
        this.activePreset = activePreset;
    }

    /** The preset with the given id, or null. */
    public P getPresetBy(String presetId) {
        if (presets != null) {
            for (P preset : presets) {
                if (preset.getId().equals(presetId)) {
                    return preset;
                }
            }
        }
        return null;
    }

    public void setRunningPresetName(String runningPresetName) {
        this.runningPresetName = runningPresetName;
    }

    public long getRunningProcessId() {
        return runningProcessId;
    }

    public void setRunningProcessId(long runningProcessId) {
        this.runningProcessId = runningProcessId;
    }

    /** The presets file: the binary's path with the .xml extension. */
    public String getPresetsFilePath() {
        String binaryPath = getBinaryFilePath();
        if (binaryPath == null) {
            return null;
        }
        int dot = binaryPath.lastIndexOf('.');
        return (dot > binaryPath.lastIndexOf(File.separatorChar) ? binaryPath.substring(0, dot) : binaryPath) + ".xml";
    }

    /** Writes the presets to the presets file. */
    public void savePresets() {
        try {
            PresetsStorage.save(new File(getPresetsFilePath()), presets);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Cannot save presets of " + name, e);
        }
    }

    /**
     * Reads the presets file over the default preset of the loaded runnable; without a file the
     * default preset is the only one. The active preset keeps its id where it can.
     */
    @SuppressWarnings("unchecked")
    public void loadPresets() {
        P defaultPreset = createDefaultPreset();
        if (defaultPreset == null) {
            return;
        }
        List<P> loaded;
        try {
            loaded = PresetsStorage.load(new File(getPresetsFilePath()), defaultPreset.getParameters(),
                    (presetId, presetName, parameters) -> (P) new StrategyPreset(presetId, presetName, parameters));
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Cannot load presets of " + name, e);
            loaded = new ArrayList<>();
        }
        if (loaded.isEmpty()) {
            loaded.add(defaultPreset);
        }
        String activeId = activePreset != null ? activePreset.getId() : null;
        presets = loaded;
        activePreset = activeId != null && getPresetBy(activeId) != null ? getPresetBy(activeId) : loaded.get(0);
    }

    /** The preset of the runnable's current values; null for a bean without its own. */
    public P createDefaultPreset() {
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
