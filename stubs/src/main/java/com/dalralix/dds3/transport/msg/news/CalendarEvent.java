// Stand-in for the transport message library (outside code): an economic-calendar entry as a news story's content.
package com.dalralix.dds3.transport.msg.news;

public class CalendarEvent extends NewsContent {
    private static final long serialVersionUID = 1L;
}
