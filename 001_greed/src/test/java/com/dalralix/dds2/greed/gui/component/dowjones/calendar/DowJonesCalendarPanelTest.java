/*
 * Searches the economic calendar panel for events of one type and keyword, reusing the news test's
 * connection and event-thread helpers, and checks each returned row's event name, first expected
 * figure and link.
 */
package com.dalralix.dds2.greed.gui.component.dowjones.calendar;

import static com.dalralix.dds2.greed.gui.component.dowjones.news.DowJonesNewsPanelTest.find;
import static com.dalralix.dds2.greed.gui.component.dowjones.news.DowJonesNewsPanelTest.onEdt;
import static com.dalralix.dds2.greed.gui.component.dowjones.news.DowJonesNewsPanelTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalralix.api.ICalendarMessage;
import com.dalralix.api.INewsFilter;
import com.dalralix.dds2.greed.gui.component.dowjones.news.DowJonesNewsPanelTest;
import com.dalralix.dds2.greed.gui.component.dowjones.news.KeywordsTextField;
import com.dalralix.dds2.greed.gui.table.renderers.Link;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.util.List;

import javax.swing.AbstractButton;

import org.junit.Test;

/** The economic calendar against the simulated calendar server. */
public class DowJonesCalendarPanelTest {

    @Test
    public void eventsOfTheChosenTypeAndKeywordWithFiguresAndLinks() throws Exception {
        DowJonesNewsPanelTest.connect();
        // The frame and its panel are obtained on the event thread, like every Swing access in
        // this test.
        DowJonesCalendarPanel panel = onEdt(() -> CalendarFrame.getInstance(null).getCalendarPanel());
        JLocalizableLabel loading = onEdt(() -> {
            CalendarTypeComboBox typeComboBox = find(panel, CalendarTypeComboBox.class, null);
            typeComboBox.setSelectedItem(CalendarTypeComboBox.CalendarType.IEP);
            // Choosing the IEP item changes the panel's filter type at once, before any search
            // runs.
            assertEquals(INewsFilter.Type.IEP, panel.getFilter().getType());
            find(panel, KeywordsTextField.class, null).setText("payrolls");
            find(panel, AbstractButton.class, "button.search").doClick();
            // The first localizable label found is taken as the loading indicator and returned out
            // of the block so the wait below can read its visibility.
            return find(panel, JLocalizableLabel.class, null);
        });
        // Rows alone are not enough; the wait also needs the loading label hidden, so the checks
        // run after loading ends.
        waitFor(() -> panel.getTable().getRowCount() > 0 && !loading.isVisible());
        onEdt(() -> {
            for (int row = 0; row < panel.getTable().getRowCount(); row++) {
                assertTrue(((String) panel.getTable().getValueAt(row, CalendarColumn.EVENT.ordinal())).endsWith("- payrolls"));
                // The expected column holds a list of details, and only the first one's expected
                // value is checked.
                List<?> details = (List<?>) panel.getTable().getValueAt(row, CalendarColumn.EXPECTED.ordinal());
                assertFalse(((ICalendarMessage.Detail) details.get(0)).getExpected().isEmpty());
                assertTrue(((Link) panel.getTable().getValueAt(row, CalendarColumn.LINK.ordinal())).url.startsWith("http://127.0.0.1"));
            }
            return null;
        });
    }
}
