package com.dalralix.dds2.greed.actions.news.webinar;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.remotelog.IRemoteActLog;

import java.util.Properties;

/**
 * Keeps the webinar notices setting in the platform properties, where GreedContext reads it, and
 * writes the change to the activity log.
 */
public class WebinarNotificationSettingsChangeAction extends AppActionEvent {

    private static final long serialVersionUID = 1L;

    static final String SHOW_WEBINAR_NOTIFICATION = "show.webinar.notification";

    private final String message;
    private final boolean showWebinarNotifications;

    public WebinarNotificationSettingsChangeAction(String message, boolean showWebinarNotifications) {
        super(GreedContext.getInstance(), false, false);
        this.message = message;
        this.showWebinarNotifications = showWebinarNotifications;
    }

    @Override
    public void doAction() {
        synchronized (WebinarNotificationSettingsChangeAction.class) {
            Properties properties = (Properties) GreedContext.get(CommonContext.PROPERTIES);
            if (properties == null) {
                properties = new Properties();
                GreedContext.put(CommonContext.PROPERTIES, properties);
            }
            properties.setProperty(SHOW_WEBINAR_NOTIFICATION, String.valueOf(showWebinarNotifications));
        }
        IRemoteActLog remoteActLog = GreedContext.getRemoteActLog();
        if (remoteActLog != null) {
            remoteActLog.add(message);
        }
    }
}
