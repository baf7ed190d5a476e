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

    /** The menu item of the linked cloud pages; its name is the platform property with the page parameters. */
    public static final MenuItemKey MENU_ITEM_JCLOUD = new MenuItemKey("menu.item.jcloud");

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

    /** Strategies (and their tree, menus and panels) are offered: platform property "strategy.allowed". */
    public static boolean isStrategyAllowed() {
        return Boolean.parseBoolean(getPropertyValue("strategy.allowed"));
    }

    /** The maker's own platform: no white-label platform name is set in the platform properties. */
    public static boolean isDalralixPlatform() {
        String name = getPropertyValue(GreedContext.WLABEL_PLATFORM_NAME_KEY);
        return name == null || name.trim().isEmpty();
    }

    /** The Japanese white label: platform property "wlabel.japan". */
    public static boolean isJapanWL() {
        return Boolean.parseBoolean(getPropertyValue("wlabel.japan"));
    }

    /** The AFT white label: platform property "wlabel.aft". */
    public static boolean isAftWL() {
        return Boolean.parseBoolean(getPropertyValue("wlabel.aft"));
    }

    private static String getPropertyValue(String key) {
        Object properties = get(PROPERTIES);
        Object value = properties instanceof Map ? ((Map<?, ?>) properties).get(key) : null;
        return value == null ? null : value.toString();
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

    /** A menu item known by its name (text key and property name). */
    public static final class MenuItemKey {
        private final String name;

        private MenuItemKey(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
