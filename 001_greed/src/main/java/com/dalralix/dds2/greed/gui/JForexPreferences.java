package com.dalralix.dds2.greed.gui;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform's preferences store: a tree kept in memory and written, as a whole, to one file per
 * root on flush, sync and exit. The files lie in the folder of -Dplatform.preferences.dir, by
 * default ~/.dalralix-platform.
 */
public class JForexPreferences extends AbstractPreferences {

    private static final Logger LOGGER = LoggerFactory.getLogger(JForexPreferences.class);
    private static final String NODE_PREFIX = "n:";
    private static final String VALUE_PREFIX = "v:";
    private static final char SEPARATOR = '\u0000';

    public static final Preferences userRoot = new JForexPreferences(storeFile("user.prefs"));
    public static final Preferences systemRoot = new JForexPreferences(storeFile("system.prefs"));

    private final Map<String, String> values = new TreeMap<>();
    private final JForexPreferences root;
    private final File file;

    /** A root read from file, when the file exists. */
    JForexPreferences(File file) {
        super(null, "");
        this.root = this;
        this.file = file;
        load();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    save();
                } catch (BackingStoreException e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }
        }, "Preferences-save"));
    }

    private JForexPreferences(JForexPreferences parent, String name) {
        super(parent, name);
        this.root = parent.root;
        this.file = null;
    }

    private static File storeFile(String name) {
        return new File(getStoreFolder(), name);
    }

    /** The folder of the store files; the platform keeps its other files (workspace backups) there too. */
    public static File getStoreFolder() {
        return new File(System.getProperty("platform.preferences.dir",
            System.getProperty("user.home") + File.separator + ".dalralix-platform"));
    }

    private String relativePath() {
        return absolutePath().substring(1);
    }

    private void load() {
        if (!file.isFile()) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file.toPath())) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read preferences from " + file, e);
        }
        for (String name : properties.stringPropertyNames()) {
            if (name.startsWith(NODE_PREFIX)) {
                node(name.substring(NODE_PREFIX.length()));
            } else if (name.startsWith(VALUE_PREFIX)) {
                int separator = name.indexOf(SEPARATOR);
                JForexPreferences node = (JForexPreferences) node(name.substring(VALUE_PREFIX.length(), separator));
                node.values.put(name.substring(separator + 1), properties.getProperty(name));
            }
        }
    }

    private void save() throws BackingStoreException {
        Properties properties = new Properties();
        synchronized (lock) {
            collect(this, properties);
        }
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            Files.createDirectories(dir.toPath());
            File temp = File.createTempFile(file.getName(), ".tmp", dir);
            try (OutputStream out = Files.newOutputStream(temp.toPath())) {
                properties.store(out, null);
            }
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new BackingStoreException(e);
        }
    }

    private static void collect(JForexPreferences node, Properties properties) {
        synchronized (node.lock) {
            String path = node.relativePath();
            properties.setProperty(NODE_PREFIX + path, "");
            for (Map.Entry<String, String> entry : node.values.entrySet()) {
                properties.setProperty(VALUE_PREFIX + path + SEPARATOR + entry.getKey(), entry.getValue());
            }
            for (AbstractPreferences child : node.cachedChildren()) {
                collect((JForexPreferences) child, properties);
            }
        }
    }

    @Override
    protected void putSpi(String key, String value) {
        values.put(key, value);
    }

    @Override
    protected String getSpi(String key) {
        return values.get(key);
    }

    @Override
    protected void removeSpi(String key) {
        values.remove(key);
    }

    @Override
    protected void removeNodeSpi() {
        values.clear();
    }

    @Override
    protected String[] keysSpi() {
        return values.keySet().toArray(new String[0]);
    }

    /** Every child lives in the node cache, so there are none beyond it. */
    @Override
    protected String[] childrenNamesSpi() {
        return new String[0];
    }

    @Override
    protected AbstractPreferences childSpi(String name) {
        return new JForexPreferences(this, name);
    }

    /** Writes the whole tree of this root to its file. */
    @Override
    public void flush() throws BackingStoreException {
        root.save();
    }

    /** The tree in memory is the current state, so a sync writes it. */
    @Override
    public void sync() throws BackingStoreException {
        root.save();
    }

    @Override
    protected void syncSpi() {
    }

    @Override
    protected void flushSpi() {
    }
}
