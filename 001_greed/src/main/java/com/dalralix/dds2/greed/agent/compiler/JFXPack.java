package com.dalralix.dds2.greed.agent.compiler;

import com.dalralix.api.IStrategy;
import com.dalralix.api.RequiresFullAccess;
import com.dalralix.api.indicators.IIndicator;
import com.dalralix.api.plugins.Plugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * A compiled strategy, indicator or plugin: a jar holding its classes, whose manifest names the
 * target class. Each load defines the classes in a fresh class loader and makes a new instance of
 * the target, so a recompiled pack is picked up without restarting the platform.
 */
public class JFXPack {

    /** Manifest attribute naming the class to instantiate. */
    public static final String TARGET_CLASS = "Target-Class";
    /** Entries of the converter classes that an MQL source brings with it. */
    static final String CONVERTER_PATH = "com/dalralix/converter/";

    private final File packedFile;
    private final Object target;
    private final boolean converterFiles;
    private boolean fullAccess;

    private JFXPack(File packedFile, Object target, boolean converterFiles) {
        this.packedFile = packedFile;
        this.target = target;
        this.converterFiles = converterFiles;
    }

    /**
     * Loads the pack. A pack whose manifest names no target (a plugin jar) runs the first public
     * concrete strategy, plugin or indicator class it holds.
     */
    public static JFXPack loadFromPack(File file) throws IOException {
        final Map<String, byte[]> classes = new HashMap<>();
        final Map<String, byte[]> resources = new HashMap<>();
        String targetName = null;
        boolean converterFiles = false;
        try (JarFile jar = new JarFile(file)) {
            Manifest manifest = jar.getManifest();
            if (manifest != null) {
                targetName = manifest.getMainAttributes().getValue(TARGET_CLASS);
            }
            for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                if (entry.isDirectory()) {
                    continue;
                }
                byte[] bytes;
                try (InputStream in = jar.getInputStream(entry)) {
                    bytes = in.readAllBytes();
                }
                String name = entry.getName();
                converterFiles |= name.startsWith(CONVERTER_PATH);
                if (name.endsWith(".class")) {
                    classes.put(name.substring(0, name.length() - 6).replace('/', '.'), bytes);
                } else {
                    resources.put(name, bytes);
                }
            }
        }
        ClassLoader loader = new ClassLoader(JFXPack.class.getClassLoader()) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                byte[] bytes = classes.get(name);
                if (bytes == null) {
                    throw new ClassNotFoundException(name);
                }
                return defineClass(name, bytes, 0, bytes.length);
            }

            @Override
            public InputStream getResourceAsStream(String name) {
                byte[] bytes = resources.get(name);
                return bytes != null ? new ByteArrayInputStream(bytes) : super.getResourceAsStream(name);
            }

            @Override
            protected URL findResource(String name) {
                return null;
            }
        };
        try {
            Class<?> targetClass = targetName != null ? loader.loadClass(targetName) : findTarget(loader, classes);
            if (targetClass == null) {
                throw new IOException("No strategy, indicator or plugin class in " + file.getName());
            }
            return new JFXPack(file, targetClass.getDeclaredConstructor().newInstance(), converterFiles);
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new IOException("Cannot load " + file.getName() + ": " + e, e);
        }
    }

    private static Class<?> findTarget(ClassLoader loader, Map<String, byte[]> classes) throws ClassNotFoundException {
        for (String name : new java.util.TreeSet<>(classes.keySet())) {
            Class<?> candidate = loader.loadClass(name);
            if (Modifier.isPublic(candidate.getModifiers()) && !Modifier.isAbstract(candidate.getModifiers())
                    && (IStrategy.class.isAssignableFrom(candidate) || Plugin.class.isAssignableFrom(candidate)
                            || IIndicator.class.isAssignableFrom(candidate))) {
                return candidate;
            }
        }
        return null;
    }

    /** The instance made when the pack was loaded. */
    public Object getTarget() {
        return target;
    }

    public File getPackedFile() {
        return packedFile;
    }

    /** True when the target class asks for full access to this machine. */
    public boolean isFullAccessRequested() {
        return target.getClass().isAnnotationPresent(RequiresFullAccess.class);
    }

    public void setFullAccess(boolean fullAccess) {
        this.fullAccess = fullAccess;
    }

    /** True when the pack was converted from an MQL source and carries the converter classes. */
    public boolean hasConverterFiles() {
        return converterFiles;
    }
}
