package com.dalralix.dds2.greed.notification;

/**
 * A notice for the user: HTML text, a title, and how long it stays shown (null: until closed).
 */
public class NotificationMessageBean {

    private final String text;
    private final String title;
    private final Long ttl;

    public NotificationMessageBean(String text, String title, Long ttl) {
        this.text = text;
        this.title = title;
        this.ttl = ttl;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    /** Milliseconds; null or not positive: until the user closes it. */
    public Long getTtl() {
        return ttl;
    }
}
