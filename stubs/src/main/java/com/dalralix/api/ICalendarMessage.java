// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

import java.util.List;

/** An economic calendar entry. */
public interface ICalendarMessage extends INewsMessage {

    /** One figure of a calendar event. */
    interface Detail {
        String getDescription();

        String getActual();

        String getExpected();

        String getPrevious();
    }

    /** Country code of the event. */
    String getCountry();

    /** When the event takes place, in milliseconds. */
    long getEventDate();

    /** Address of the event's page, or null. */
    String getEventURL();

    /** The event's figures; empty when it has none. */
    List<Detail> getDetails();
}
