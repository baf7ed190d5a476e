package com.dalralix.dds2.greed.model;

import java.util.Date;

/**
 * One message for the platform's message panel: its text, when it happened, its priority
 * ("INFO", "WARNING", "ERROR", "FATAL") and, for strategy output, the panel it belongs to.
 */
public class Notification {

    private final Date timestamp;
    private final String content;
    private String priority = "INFO";
    private int panelId = -1;

    public Notification(String content) {
        this(null, content);
    }

    /** A null timestamp means now. */
    public Notification(Date timestamp, String content) {
        this.timestamp = timestamp == null ? new Date() : timestamp;
        this.content = content;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getContent() {
        return content;
    }

    /** The text in the platform's language. */
    public String getDefaultContent() {
        return content;
    }

    /** The text for the remote log; the platform's own texts are built in one language. */
    public String getContentInEnglish() {
        return content;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public int getPanelId() {
        return panelId;
    }

    public void setPanelId(int panelId) {
        this.panelId = panelId;
    }
}
