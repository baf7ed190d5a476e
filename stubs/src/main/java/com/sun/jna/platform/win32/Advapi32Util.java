// Stand-in for JNA's Advapi32Util registry calls: keys and string values are kept in a properties file, named by the
// system property "registry.file" (default: registry.properties in the user's home folder).
package com.sun.jna.platform.win32;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Properties;

/**
 * Each key is kept as the property "ROOT\key" with an empty value, and each string value as
 * "ROOT\key::name". Every call reloads the whole file, and every write stores the whole file
 * again. Reading a missing value, or setting a value under a missing key, throws
 * IllegalStateException here, where JNA throws Win32Exception.
 */
public abstract class Advapi32Util {
    private static final String VALUE_MARK = "::";

    private static File file() {
        return new File(System.getProperty("registry.file",
                new File(System.getProperty("user.home"), "registry.properties").getPath()));
    }

    private static synchronized Properties load() {
        Properties properties = new Properties();
        File file = file();
        if (file.exists()) {
            try (Reader reader = new FileReader(file)) {
                properties.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return properties;
    }

    private static synchronized void store(Properties properties) {
        File file = file();
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (Writer writer = new FileWriter(file)) {
            properties.store(writer, "registry stand-in");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String path(WinReg.HKEY root, String key) {
        return root + "\\" + key;
    }

    public static boolean registryKeyExists(WinReg.HKEY root, String key) {
        return load().containsKey(path(root, key));
    }

    public static boolean registryValueExists(WinReg.HKEY root, String key, String value) {
        return load().containsKey(path(root, key) + VALUE_MARK + value);
    }

    public static String registryGetStringValue(WinReg.HKEY root, String key, String value) {
        String data = load().getProperty(path(root, key) + VALUE_MARK + value);
        if (data == null) {
            throw new IllegalStateException("No registry value " + path(root, key) + "\\" + value);
        }
        return data;
    }

    public static synchronized boolean registryCreateKey(WinReg.HKEY root, String key) {
        Properties properties = load();
        if (properties.containsKey(path(root, key))) {
            return false;
        }
        properties.setProperty(path(root, key), "");
        store(properties);
        return true;
    }

    public static synchronized void registrySetStringValue(WinReg.HKEY root, String key, String value, String data) {
        Properties properties = load();
        if (!properties.containsKey(path(root, key))) {
            throw new IllegalStateException("No registry key " + path(root, key));
        }
        properties.setProperty(path(root, key) + VALUE_MARK + value, data);
        store(properties);
    }
}
