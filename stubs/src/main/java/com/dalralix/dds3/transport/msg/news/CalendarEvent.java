// Stand-in for the transport message library (outside code): an economic-calendar entry as a news story's content.
package com.dalralix.dds3.transport.msg.news;

import java.io.Serializable;
import java.util.List;

public class CalendarEvent extends NewsContent {
    private static final long serialVersionUID = 1L;

    /** One figure of the event: what is measured, and its actual, expected and previous values. */
    public static class Detail implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String description;
        private final String actual;
        private final String expected;
        private final String previous;

        public Detail(String description, String actual, String expected, String previous) {
            this.description = description;
            this.actual = actual;
            this.expected = expected;
            this.previous = previous;
        }

        public String getDescription() {
            return description;
        }

        public String getActual() {
            return actual;
        }

        public String getExpected() {
            return expected;
        }

        public String getPrevious() {
            return previous;
        }
    }

    private CalendarType calendarType;
    private String country;
    private long eventTime;
    private String eventUrl;
    private List<Detail> details;

    public void setCalendarType(CalendarType calendarType) {
        this.calendarType = calendarType;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    public List<Detail> getDetails() {
        return details;
    }

    public void setDetails(List<Detail> details) {
        this.details = details;
    }
}
