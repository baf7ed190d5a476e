/*
 * Builds the Dow Jones calendar panel as a bottom-docked widget with its toolbar hidden, applies
 * the calendar filter stored in client settings, registers the panel on the client form and
 * subscribes it. dispose undoes this by looking the panel up again on the client form,
 * unsubscribing it and clearing the form's reference, so the form is the only link between the two
 * steps.
 */
package com.dalralix.dds2.greed.gui.component.widget.calendar;

import com.dalralix.api.CalendarFilter;
import com.dalralix.api.INewsFilter;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.dowjones.calendar.DowJonesCalendarPanel;
import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalendarWidget extends AbstractWidget {
    private static final Logger LOGGER = LoggerFactory.getLogger(CalendarWidget.class);

    public CalendarWidget(Integer id) {
        super(id, "tab.dowjones.calendar");
        // Only id 7 is accepted.
        if (id != 7) {
            throw new IllegalArgumentException("Invalid id: " + id);
        }
        ClientForm clientForm = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        DowJonesCalendarPanel calendarPanel = createAndGetCalendarPanel();

        ClientSettingsStorage settingsStorage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
        // A missing stored filter falls back to a default CalendarFilter, and a failure while
        // loading or applying it is logged while construction goes on with whatever filter the
        // panel has.
        try {
            INewsFilter calendarFilter = settingsStorage.load(INewsFilter.NewsSource.DJ_LIVE_CALENDAR);
            if (calendarFilter != null) {
                calendarPanel.setFilter(calendarFilter);
            } else {
                calendarPanel.setFilter(new CalendarFilter());
            }
        } catch (Exception e) {
            LOGGER.error("Cannot set filter on Dow Jones Calendar", e);
        }

        // Registered before subscribing so that dispose can find this panel through the form.
        clientForm.setCalendarPanel(calendarPanel);

        LOGGER.debug("Subscribing to DJ calendar");
        calendarPanel.resubscribe();

        setContentPanel(calendarPanel);
        toolbar.setVisible(false);
        containerType = ContainerType.BOTTOM;

        GreedContext.getWidgetEventManager().fireWidgetCreatedEvent(this);
    }

    @Override
    public void dispose() {
        super.dispose();

        ClientForm clientForm = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        DowJonesCalendarPanel calendarPanel = clientForm.getCalendarPanel();
        // Relies on the form still holding the panel set in the constructor.
        calendarPanel.unsubscribe();
        clientForm.setCalendarPanel(null);
    }

    private DowJonesCalendarPanel createAndGetCalendarPanel() {
        DowJonesCalendarPanel calendarPanel = new DowJonesCalendarPanel();
        return calendarPanel;
    }
}
