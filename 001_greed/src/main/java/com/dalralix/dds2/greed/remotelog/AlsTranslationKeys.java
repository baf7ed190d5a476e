package com.dalralix.dds2.greed.remotelog;

/**
 * Fixed texts of the activity log messages, grouped by kind; each comes with its plain (English)
 * text for the message panel and the log.
 */
public final class AlsTranslationKeys {

    private AlsTranslationKeys() {
    }

    public enum Connection {
        DISCONNECTED("Disconnected"),
        PLATFORM_LOGOUT_INITIALIZED_BY_USER("Platform logout initialized by user");

        private final String plainMessage;

        Connection(String plainMessage) {
            this.plainMessage = plainMessage;
        }

        public String getPlainMessage() {
            return plainMessage;
        }
    }
}
