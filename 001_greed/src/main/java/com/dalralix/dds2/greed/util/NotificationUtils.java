package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.PostMessageAction;
import com.dalralix.dds2.greed.model.Notification;
import com.dalralix.dds2.greed.remotelog.AlsMessageBean;
import com.dalralix.dds2.greed.remotelog.IRemoteLog;
import com.dalralix.dds2.greed.remotelog.RemoteLogMessageType;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform's notification poster: a message for the message panel is published as a
 * {@link PostMessageAction}; a message for the remote activity log goes to the log that the start
 * has registered with {@link PlatformServiceProvider}. Messages without an English text stay local.
 */
public class NotificationUtils implements INotificationUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(NotificationUtils.class);

    private static final NotificationUtils INSTANCE = new NotificationUtils();

    private static final IPublishEventProvider DEFAULT_PUBLISHER = GreedContext::publishEvent;

    protected NotificationUtils() {
    }

    public static INotificationUtils getInstance() {
        return INSTANCE;
    }

    /** A connection message: shown in the panel and, unless local only, logged remotely with its ALS bean. */
    public static void postConnectMessage(Object source, String message, boolean localOnly, RemoteLogMessageType messageType,
        AlsMessageBean alsMessageBean) {
        postConnectMessage(source, message, localOnly, messageType, alsMessageBean, DEFAULT_PUBLISHER);
    }

    /** As above; the panel's event is published through the given provider (for example, synchronously). */
    public static void postConnectMessage(Object source, String message, boolean localOnly, RemoteLogMessageType messageType,
        AlsMessageBean alsMessageBean, IPublishEventProvider publishEventProvider) {
        if (!localOnly) {
            sendToRemoteLog(message, messageType, alsMessageBean);
        }
        publishEventProvider.publishEvent(new PostMessageAction(source, new Notification(message)));
    }

    /** Shows the notification in the message panel. */
    public void postMessage(Notification notification) {
        DEFAULT_PUBLISHER.publishEvent(new PostMessageAction(this, notification));
    }

    @Override
    public void postMessage(AlsMessageBean alsMessageBean) {
        sendToRemoteLog(alsMessageBean.getMessage(), alsMessageBean.getMessageType(), alsMessageBean);
    }

    @Override
    public void postInfoMessage(String message) {
        post(message, null, "INFO", true, null);
    }

    @Override
    public void postWarningMessage(String message) {
        post(message, null, "WARNING", true, null);
    }

    @Override
    public void postWarningMessage(String message, String messageInEnglish, boolean localOnly) {
        post(message, messageInEnglish, "WARNING", localOnly, null);
    }

    @Override
    public void postErrorMessage(String message) {
        post(message, null, "ERROR", true, null);
    }

    @Override
    public void postErrorMessage(String message, boolean localOnly) {
        post(message, null, "ERROR", localOnly, null);
    }

    @Override
    public void postFatalMessage(String message, String messageInEnglish, RemoteLogMessageType messageType) {
        post(message, messageInEnglish, "FATAL", false, messageType);
    }

    private void post(String message, String messageInEnglish, String priority, boolean localOnly, RemoteLogMessageType messageType) {
        if (!localOnly) {
            sendToRemoteLog(messageInEnglish != null ? messageInEnglish : message, messageType, null);
        }
        Notification notification = new Notification(message);
        notification.setPriority(priority);
        postMessage(notification);
    }

    /** Skipped, with a local log line, before the start has created the remote log. */
    private static void sendToRemoteLog(String message, RemoteLogMessageType messageType, AlsMessageBean alsMessageBean) {
        if (alsMessageBean != null && alsMessageBean.isDoNotSend()) {
            return;
        }
        IRemoteLog remoteLog = PlatformServiceProvider.getInstance().getRemoteLog();
        if (remoteLog == null) {
            LOGGER.debug("No remote log yet: {}", message);
            return;
        }
        remoteLog.getRemoteActLog().add(message, null, messageType, alsMessageBean);
    }
}
