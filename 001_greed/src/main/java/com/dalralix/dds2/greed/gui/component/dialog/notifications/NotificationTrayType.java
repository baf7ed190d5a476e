package com.dalralix.dds2.greed.gui.component.dialog.notifications;

/**
 * The kinds of tray notifications, each with the icon its card shows.
 */
public enum NotificationTrayType {
    ALERT("alert.png");

    private final String iconName;

    NotificationTrayType(String iconName) {
        this.iconName = iconName;
    }

    public String getIconName() {
        return iconName;
    }
}
