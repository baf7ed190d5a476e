// Stand-in for the transport message library (outside code): a source of news stories.
package com.dalralix.dds3.transport.msg.news;

public enum NewsSource {
    FXSPIDER_NEWS, DJ_LIVE_CALENDAR, DALRALIX_WEBINAR
}
