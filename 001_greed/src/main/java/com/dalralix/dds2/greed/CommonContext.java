package com.dalralix.dds2.greed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The string-keyed registry that the start fills (forms, storages, transport, properties) and the
 * session configuration (account name, ticket, session id).
 */
public class CommonContext {

    public static final String ACCOUNT_NAME = "account_name";
    public static final String TICKET = "TICKET";
    public static final String SESSION_ID = "SESSION_ID";
    public static final String PROPERTIES = "properties";

    /** Version of the running platform; the build may set it with -Dplatform.version. */
    public static final String CLIENT_VERSION = System.getProperty("platform.version", "1.0-SNAPSHOT");

    private static final Map<String, Object> REGISTRY = new ConcurrentHashMap<>();
    private static final Map<String, Object> CONFIG = new ConcurrentHashMap<>();

    protected CommonContext() {
    }

    public static Object get(String key) {
        return REGISTRY.get(key);
    }

    /** A null value removes the key. */
    public static void put(String key, Object value) {
        if (value == null) {
            REGISTRY.remove(key);
        } else {
            REGISTRY.put(key, value);
        }
    }

    public static void putAll(Map<String, ?> values) {
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    public static Object getConfig(String key) {
        return CONFIG.get(key);
    }

    /** A null value removes the key. */
    public static void setConfig(String key, Object value) {
        if (value == null) {
            CONFIG.remove(key);
        } else {
            CONFIG.put(key, value);
        }
    }
}
