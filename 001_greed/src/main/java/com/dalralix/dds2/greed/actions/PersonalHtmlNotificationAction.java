/*
 * Turns an HTML notification whose payload is a ZIP archive into a queued notification entry.
 * getHtml validates the raw bytes and delegates to unzipAsString, which decodes the first archive
 * entry into a string. doAction pairs that HTML with a localized title and the message TTL and
 * hands the bean to NotificationMessageController. Any failure, including a rejected payload, is
 * logged and nothing is queued.
 */
package com.dalralix.dds2.greed.actions;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.notification.NotificationMessageBean;
import com.dalralix.dds2.greed.notification.NotificationMessageController;
import com.dalralix.dds2.greed.notification.NotificationMessageException;
import com.dalralix.dds3.transport.msg.api.PersonalHtmlNotificationMessage;
import com.dalralix.ui.l10n.LocalizationManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Show html alert message
 */
public class PersonalHtmlNotificationAction extends AppActionEvent {
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(PersonalHtmlNotificationAction.class);

    private PersonalHtmlNotificationMessage personalHtmlNotificationMessage;


    /**
     * Personal notification action
     *
     * @param source                        source
     * @param personalHtmlNotification msg
     */
    public PersonalHtmlNotificationAction(Object source, PersonalHtmlNotificationMessage personalHtmlNotification) {
        super(source, false, false);
        this.personalHtmlNotificationMessage = personalHtmlNotification;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void doAction() {
        try {
            // The title comes from the "mail.dialog.title" resource, filled with the account name
            // and client mode.
            String title = LocalizationManager.getTextWithArguments("mail.dialog.title", GreedContext.getAccountName(), GreedContext.CLIENT_MODE);
            String html = getHtml();

            // The TTL is passed through as given, boxed, to the bean.
            Long ttl = personalHtmlNotificationMessage.getTtl();
            NotificationMessageBean notificationMessageBean = new NotificationMessageBean(html, title, ttl);

            NotificationMessageController.addNotificationMessage(notificationMessageBean);
        } catch (Exception e) {
            // catch all errors
            NotificationMessageException nException = new NotificationMessageException(e.getMessage(), e);
            // Validation failures and decode errors both end here, so the caller never sees an
            // exception and no notification is added.
            LOGGER.error(nException.getMessage(), nException);
        }
    }

    /**
     * Return html from personalHtmlNotificationMessage
     *
     * @return html
     */
    private String getHtml() throws Exception {
        String html = null;
        byte[] messageAsBytAarray = personalHtmlNotificationMessage.getMessage();

        // More than four bytes are required, which also guarantees that indices 0 to 3 below exist
        // when the header dump is built.
        if (messageAsBytAarray == null || messageAsBytAarray.length <= 4) {
            if (messageAsBytAarray == null) {
                throw new HtmlNotificationException("The empty alert message, the PersonalHtmlNotificationMessage#message is null");
            } else {
                throw new HtmlNotificationException("The empty alert message, the PersonalHtmlNotificationMessage#message length <= 4");
            }
        }
        // 0x50 0x4B is the "PK" signature that starts ZIP data; only these two bytes are checked.
        if (messageAsBytAarray[0] != 0x50 || messageAsBytAarray[1] != 0x4B) {
            // Formatting a Byte with %X treats it as unsigned, so byte -1 prints as 0xFF.
            String one = String.format("0x%X", messageAsBytAarray[0]);
            String two = String.format("0x%X", messageAsBytAarray[1]);
            String three = String.format("0x%X", messageAsBytAarray[2]);
            String four = String.format("0x%X", messageAsBytAarray[3]);
            throw new HtmlNotificationException("Unknown archive format, the first four bytes:" + one + "," + two + "," + three + "," + four);
        }

        // Only the first entry is decoded; any further entries in the archive are ignored.
        html = unzipAsString(messageAsBytAarray);

        // An archive whose first entry is empty, or that has no entry at all, produces an empty
        // string and is rejected here.
        if (html == null || html.isEmpty()) {
            throw new HtmlNotificationException("The empty alert message");
        }
        return html;

    }

    /**
     * Un zip bytes and return as string
     *
     * @param bytes to un zip
     * @return string from un zipped bytes
     * @throws IOException
     */
    private String unzipAsString(byte[] bytes) throws IOException {
        byte[] result;

        int BUFSIZE = 1024;
        byte[] buffer = new byte[BUFSIZE];
        // This initial value is never read, because the loop assigns len before using it.
        int len = BUFSIZE;

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            try (ByteArrayInputStream bais = new ByteArrayInputStream(bytes)) {
                try (ZipInputStream zis = new ZipInputStream(bais)) {
                    // If the archive has no entry, this returns null and the read below returns -1
                    // at once, leaving the result empty.
                    zis.getNextEntry();

                    // Reads in 1024-byte chunks until the end of the current entry, when read
                    // returns -1.
                    while ((len = zis.read(buffer, 0, BUFSIZE)) > 0) {
                        baos.write(buffer, 0, len);
                    }
                    zis.closeEntry();

                    result = baos.toByteArray();
                }
            }
        }

        // Bytes are decoded with the JVM's default charset, so non-ASCII HTML depends on that
        // platform setting.
        return new String(result);
    }

    /**
     * Carries the validation messages from getHtml; doAction catches it like any other exception.
     */
    private static class HtmlNotificationException extends Exception {
        private static final long serialVersionUID = 1L;

        public HtmlNotificationException(String message) {
            super(message);
        }
    }
}
