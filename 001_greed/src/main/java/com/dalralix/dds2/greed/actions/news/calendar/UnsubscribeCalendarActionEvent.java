/*
 * Event that, when performed, hands its calendar filter to the news subscribe manager from
 * GreedContext so that the manager unsubscribes with it. The same filter object is also the event
 * source.
 */
package com.dalralix.dds2.greed.actions.news.calendar;

import com.dalralix.api.CalendarFilter;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.actions.news.INewsSubscribeManager;
import com.dalralix.dds2.greed.actions.news.INewsSubscriptionActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnsubscribeCalendarActionEvent extends AppActionEvent implements INewsSubscriptionActionEvent {
    private static final long serialVersionUID = -2893488657668793106L;
    private static final Logger LOGGER = LoggerFactory.getLogger(UnsubscribeCalendarActionEvent.class);

    private final CalendarFilter calendarFilter;

    public UnsubscribeCalendarActionEvent(CalendarFilter calendarFilter) {
        super(calendarFilter, false, false);
        this.calendarFilter = calendarFilter;
    }

    @Override
    public void doAction() {
        // Base behaviour runs first; when GreedContext has no subscribe manager, the request is
        // skipped without any logging.
        super.doAction();
        INewsSubscribeManager newsSubscribeManager = GreedContext.getNewsSubscribeManager();
        if (newsSubscribeManager != null) {
            newsSubscribeManager.unsubscribe(calendarFilter);
        }
    }

}
