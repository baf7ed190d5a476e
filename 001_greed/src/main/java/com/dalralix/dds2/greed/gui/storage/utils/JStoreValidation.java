package com.dalralix.dds2.greed.gui.storage.utils;

/**
 * Recognises the errors of the strategy store among the reasons the strategy server gives: the
 * server names a store error by its localization key ("jstore.error." and the error), any other
 * reason is plain text.
 */
public final class JStoreValidation {

    private static final String JSTORE_ERROR_KEY_PREFIX = "jstore.error.";

    private JStoreValidation() {
    }

    /** The localization key of a store error; null for any other reason. */
    public static String getJStoreErrorKey(String reason) {
        if (reason == null) {
            return null;
        }
        String key = reason.trim();
        return key.startsWith(JSTORE_ERROR_KEY_PREFIX) && key.length() > JSTORE_ERROR_KEY_PREFIX.length() && key.indexOf(' ') < 0 ? key : null;
    }
}
