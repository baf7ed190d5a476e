package com.dalralix.dds2.greed.gui.component.connect;

/**
 * The connection state that the main window's status bar shows.
 */
public enum ConnectStatus {
    ONLINE("label.connect.status.online"),
    OFFLINE("label.connect.status.offline");

    private final String textKey;

    ConnectStatus(String textKey) {
        this.textKey = textKey;
    }

    public String getTextKey() {
        return textKey;
    }
}
