// Stand-in for the transport message library (outside code): event details of a news story, such as a webinar: title, event time and link.
package com.dalralix.dds3.transport.msg.news;

import java.io.Serializable;

public class NewsStoryDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private Long eventTime;
    private String timePrefix;
    private String timeSuffix;
    private String linkLive;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getEventTime() {
        return eventTime;
    }

    public void setEventTime(Long eventTime) {
        this.eventTime = eventTime;
    }

    public String getTimePrefix() {
        return timePrefix;
    }

    public void setTimePrefix(String timePrefix) {
        this.timePrefix = timePrefix;
    }

    public String getTimeSuffix() {
        return timeSuffix;
    }

    public String getLinkLive() {
        return linkLive;
    }

    public void setLinkLive(String linkLive) {
        this.linkLive = linkLive;
    }
}
