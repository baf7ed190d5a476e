package com.dalralix.dds2.greed.remotelog;

import java.net.URI;

/**
 * Checks of remote log addresses.
 */
public final class RemoteLog {

    private RemoteLog() {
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
