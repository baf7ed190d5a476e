package com.dalralix.dds2.greed.notification;

/**
 * A notice that could not be read or shown.
 */
public class NotificationMessageException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotificationMessageException(String message, Throwable cause) {
        super(message, cause);
    }
}
