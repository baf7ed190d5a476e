package com.dalralix.dds2.greed.gui.component.dialog.notifications;

import com.dalralix.ui.components.panel.CommonPanel;

import javax.swing.Timer;

/**
 * A card of the notifications tray. Subclasses build the content; the card tells its callback
 * when its timer runs out.
 */
public abstract class NotificationsTrayPanel extends CommonPanel {

    private static final long serialVersionUID = 1L;

    private final NotificationTrayType notificationType;
    private final INotificationTrayPanelCallback notificationTrayPanelCallback;

    protected Timer timer;

    public NotificationsTrayPanel(NotificationTrayType notificationType, INotificationTrayPanelCallback notificationTrayPanelCallback) {
        this.notificationType = notificationType;
        this.notificationTrayPanelCallback = notificationTrayPanelCallback;
    }

    protected void fireNotificationTimedOut() {
        if (notificationTrayPanelCallback != null) {
            notificationTrayPanelCallback.notificationTimedOut(this);
        }
    }

    /** Sizes the card to its content. */
    protected void decorateSizes() {
        setSize(getPreferredSize());
    }

    protected String getIconName() {
        return notificationType.getIconName();
    }

    public void dispose() {
        if (timer != null) {
            timer.stop();
        }
    }
}
