package com.dalralix.dds2.greed.gui.component.dowjones.calendar;

import com.dalralix.api.INewsFilter;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.BasicDecoratedFrame;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * The economic calendar window used when the calendar is not docked: one at a time, with the
 * saved calendar filter. Closing it ends its subscription and tells the listener it was opened with.
 */
public class CalendarFrame extends BasicDecoratedFrame {

    private static final long serialVersionUID = 1L;

    private static CalendarFrame instance;

    private final DowJonesCalendarPanel calendarPanel;

    private CalendarFrame(final ActionListener closeListener) {
        setTitle("tab.dowjones.calendar");
        calendarPanel = new DowJonesCalendarPanel();
        ClientSettingsStorage settingsStorage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
        INewsFilter savedFilter = settingsStorage == null ? null : settingsStorage.load(INewsFilter.NewsSource.DJ_LIVE_CALENDAR);
        if (savedFilter != null) {
            calendarPanel.setFilter(savedFilter);
        }
        setContentPane(calendarPanel);
        setSize(new Dimension(900, 500));
        setLocationRelativeTo((JFrame) GreedContext.get(GreedContext.CLIENT_GUI));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                synchronized (CalendarFrame.class) {
                    if (instance == CalendarFrame.this) {
                        instance = null;
                    }
                }
                calendarPanel.unsubscribe();
                if (closeListener != null) {
                    closeListener.actionPerformed(new ActionEvent(CalendarFrame.this, ActionEvent.ACTION_PERFORMED, "close"));
                }
            }
        });
    }

    /** The open calendar window, or null. */
    public static synchronized CalendarFrame getInstance() {
        return instance;
    }

    /** The open calendar window, or a new one shown now whose closing calls the listener. */
    public static synchronized CalendarFrame getInstance(ActionListener closeListener) {
        if (instance == null) {
            instance = new CalendarFrame(closeListener);
            instance.setVisible(true);
        }
        return instance;
    }

    public DowJonesCalendarPanel getCalendarPanel() {
        return calendarPanel;
    }
}
