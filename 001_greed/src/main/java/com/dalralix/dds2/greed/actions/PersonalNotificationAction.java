/*
 * Handles a plain-text personal notification in two independent steps, each in its own try block.
 * First, when activity logging is enabled, it records the message content in the remote activity
 * log. Then it wraps the text in an HTML body and queues it with a localized title and the message
 * TTL. A failure in the logging step is only logged, so the notification is still queued.
 */
package com.dalralix.dds2.greed.actions;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.model.Notification;
import com.dalralix.dds2.greed.notification.NotificationMessageBean;
import com.dalralix.dds2.greed.notification.NotificationMessageController;
import com.dalralix.dds2.greed.notification.NotificationMessageException;
import com.dalralix.dds2.greed.remotelog.IRemoteActLog;
import com.dalralix.dds2.greed.util.NotificationMessageUtils;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds3.transport.msg.authorization.PersonalNotificationMessage;
import com.dalralix.ui.l10n.LocalizationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Show common message dialog, with given text
 */
public class PersonalNotificationAction extends AppActionEvent {
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(PersonalNotificationAction.class);

    private PersonalNotificationMessage personalNotificationMessage;


    /**
     * Personal notification action
     *
     * @param source                  source
     * @param personalNotificationMsg msg
     */
    public PersonalNotificationAction(Object source, PersonalNotificationMessage personalNotificationMsg) {
        super(source, false, false);
        this.personalNotificationMessage = personalNotificationMsg;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void doAction() {
        try {
            // Without activity logging, the conversion and remote log entry are skipped entirely.
            if (GreedContext.isActivityLoggingEnabled()) {
                Notification notification = NotificationMessageUtils.convert(personalNotificationMessage);
                IRemoteActLog logger = GreedContext.getRemoteActLog();
                // Uses the default content unless ObjectUtils reports it null or empty, in which
                // case it falls back to the English content.
                String content = !ObjectUtils.isNullOrEmpty(notification.getDefaultContent())? notification.getDefaultContent() : notification.getContentInEnglish();
                // Only the content is recorded; the other three arguments are passed as null.
                logger.add(content, null, null ,null);
            }
        } catch (Exception e) { // catch all errors
            NotificationMessageException nException = new NotificationMessageException(e.getMessage(), e);
            // Execution continues to the display step below after this is logged.
            LOGGER.error(nException.getMessage(), nException);
        }
        try {
            Long ttl = personalNotificationMessage.getTtl();
            String title = LocalizationManager.getTextWithArguments("mail.dialog.title", GreedContext.getAccountName(), GreedContext.CLIENT_MODE);
            String text = personalNotificationMessage.getText();
            // The text is inserted unescaped, so markup in it renders: "Hi <b>Bob</b>" becomes
            // "<html><body>Hi <b>Bob</b></body></html>".
            text = "<html><body>" + text + "</body></html>";
            NotificationMessageBean notificationMessageBean = new NotificationMessageBean(text, title, ttl);

            NotificationMessageController.addNotificationMessage(notificationMessageBean);
        } catch (Exception e) { // catch all errors
            NotificationMessageException nException = new NotificationMessageException(e.getMessage(), e);
            // A failure here means the notification is not queued; it is only logged.
            LOGGER.error(nException.getMessage(), nException);
        }

    }


}
