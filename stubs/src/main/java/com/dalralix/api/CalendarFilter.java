// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

import java.util.Collections;
import java.util.Set;

/** The economic calendar's filter: news filter of the calendar source with a calendar kind. */
public class CalendarFilter extends NewsFilter {

    private static final long serialVersionUID = 1L;

    private Type type;

    @Override
    public Set<NewsSource> getNewsSources() {
        return Collections.singleton(NewsSource.DJ_LIVE_CALENDAR);
    }

    /** Null asks for every kind. */
    @Override
    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
