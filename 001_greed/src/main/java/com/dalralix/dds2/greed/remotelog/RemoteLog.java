package com.dalralix.dds2.greed.remotelog;

import java.net.URI;

/**
 * Checks of remote log addresses, and the addresses of the activity log: the old one and the new
 * one, set once per process.
 */
public final class RemoteLog {

    private static volatile boolean initialized;
    private static volatile String oldServiceUrl;
    private static volatile String newServiceUrl;

    private RemoteLog() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Keeps the two addresses; either may be null when it was not valid. */
    public static synchronized void initialize(String oldUrl, String newUrl) {
        oldServiceUrl = oldUrl;
        newServiceUrl = newUrl;
        initialized = true;
    }

    public static String getOldServiceUrl() {
        return oldServiceUrl;
    }

    public static String getNewServiceUrl() {
        return newServiceUrl;
    }

    /** True for an absolute http or https address with a host. */
    public static boolean isServiceUrlValid(String serviceUrl) {
        if (serviceUrl == null || serviceUrl.trim().isEmpty()) {
            return false;
        }
        try {
            URI uri = new URI(serviceUrl.trim());
            String scheme = uri.getScheme();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && uri.getHost() != null;
        } catch (Exception e) {
            return false;
        }
    }
}
