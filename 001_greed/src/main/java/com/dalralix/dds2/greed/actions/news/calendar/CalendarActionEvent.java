/*
 * Applies one calendar message to the calendar panel. An INSERT adds the message, a DELETE removes
 * the entry with the message's id, and a message with no action stops the panel's loading
 * progress. The panel comes from the client form when CommonContext allows strategies, otherwise
 * from the calendar frame instance if one exists. With no panel, the message is dropped.
 */
package com.dalralix.dds2.greed.actions.news.calendar;

import com.dalralix.api.ICalendarMessage;
import com.dalralix.api.INewsMessage;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.dowjones.calendar.CalendarFrame;
import com.dalralix.dds2.greed.gui.component.dowjones.calendar.DowJonesCalendarPanel;

public class CalendarActionEvent extends AppActionEvent {

    private final ICalendarMessage calendarMessage;

    public CalendarActionEvent(Object source, ICalendarMessage calendarMessage) {
        super(source, false, true);
        this.calendarMessage = calendarMessage;
    }

    @Override
    public void updateGuiAfter() {
        // Stays null when the calendar frame has no instance, and the check below turns that into
        // a silent return.
        DowJonesCalendarPanel calendarPanel = null;
        if (CommonContext.isStrategyAllowed()) {
            ClientForm clientForm = (ClientForm) GreedContext.get("clientGui");
            calendarPanel = clientForm.getCalendarPanel();
        } else {
            CalendarFrame calendarFrame = CalendarFrame.getInstance();
            if (calendarFrame != null) {
                calendarPanel = calendarFrame.getCalendarPanel();
            }
        }
        if (calendarPanel == null) {
            return;
        }
        final INewsMessage.Action action = calendarMessage.getAction();
        // a message without an action marks the end of loading
        if (action == null) {
            calendarPanel.stopLoadingProgress();
            return;
        }
        switch (calendarMessage.getAction()) {
            case INSERT: {
                calendarPanel.insert(calendarMessage);
            } break;
            case DELETE: {
                calendarPanel.delete(calendarMessage.getId());
            } break;
            // Actions other than INSERT and DELETE leave the panel unchanged.
            default: {
                break;
            }
        }
    }

}
