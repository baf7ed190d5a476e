// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

/** An economic calendar entry. */
public interface ICalendarMessage extends INewsMessage {

    /** One figure of a calendar event. */
    interface Detail {
        String getDescription();

        String getActual();

        String getExpected();

        String getPrevious();
    }
}
