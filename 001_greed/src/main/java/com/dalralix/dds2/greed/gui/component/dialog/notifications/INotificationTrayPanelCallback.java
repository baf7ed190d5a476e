package com.dalralix.dds2.greed.gui.component.dialog.notifications;

/**
 * Told by a tray card when its time on screen is over.
 */
public interface INotificationTrayPanelCallback {

    void notificationTimedOut(NotificationsTrayPanel panel);
}
