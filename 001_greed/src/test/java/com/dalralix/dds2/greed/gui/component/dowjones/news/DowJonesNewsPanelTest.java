/*
 * Tests the news panel against the news server of the session and hosts helpers other tests
 * import: connect, onEdt, waitFor and find. One panel is opened in @BeforeClass and shared, so the
 * filter and rows each test leaves behind stay for the next. Tests subscribe or search through the
 * panel's filter, wait on the event thread for rows, then check ordering, keywords, dates, paging
 * and the languages dialog.
 */
package com.dalralix.dds2.greed.gui.component.dowjones.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalralix.api.INewsMessage;
import com.dalralix.api.NewsFilter;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.connection.GreedClientListener;
import com.dalralix.dds2.greed.connection.GreedTransportClient;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;
import com.dalralix.service.UICoreServiceProvider;

import com.dalralix.ui.l10n.LocalizationManager;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JScrollBar;

import org.junit.BeforeClass;
import org.junit.Test;

/** The news panel against the simulated news server, joined as the platform joins them. */
public class DowJonesNewsPanelTest {

    private static DowJonesNewsPanel panel;

    /** The transport session to the simulated servers, with the news managers it registers. */
    public static void connect() throws Exception {
        // the look and feel's colours, as the start installs them
        UICoreServiceProvider.getAppearanceThemeManager();
        // Settings storage is created only when absent, and a client started only when none is
        // online, so a second call, such as from the calendar test, reuses the running session.
        if (GreedContext.get(GreedContext.SETTINGS_STORAGE) == null) {
            GreedContext.put(GreedContext.SETTINGS_STORAGE, new ClientSettingsStorageImpl());
        }
        GreedTransportClient client = (GreedTransportClient) GreedContext.get(GreedContext.TRANSPORT_CLIENT);
        if (client == null || !client.isOnline()) {
            CommonContext.setConfig(CommonContext.ACCOUNT_NAME, "news");
            CommonContext.setConfig(CommonContext.TICKET, "ticket");
            GreedTransportClient.getInstance(GreedClientListener.getInstance());
        }
        // The webinar manager appearing in the context is taken as the sign the session is ready;
        // waitFor allows 20 s.
        waitFor(() -> GreedContext.getWebinarManager() != null);
    }

    @BeforeClass
    public static void openPanel() throws Exception {
        connect();
        panel = onEdt(() -> NewsFrame.getInstance(null).getNewsPanel());
        // as first opened, whatever an earlier run saved
        panel.getFilter().getKeywords().clear();
        panel.getFilter().setSelectedLanguages(null);
    }

    public static void waitFor(BooleanSupplier condition) throws Exception {
        // The condition is evaluated on the event thread every 50 ms; after 20 s a false result
        // fails with "timed out".
        long end = System.currentTimeMillis() + 20_000L;
        while (!onEdt(condition::getAsBoolean)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    public static <T> T onEdt(Callable<T> task) throws Exception {
        // A FutureTask carries the result back to the calling thread; an exception thrown in the
        // task, assertion errors included, comes out of get() wrapped in ExecutionException.
        java.util.concurrent.FutureTask<T> future = new java.util.concurrent.FutureTask<>(task);
        EventQueue.invokeAndWait(future);
        return future.get();
    }

    private static int rows() {
        return panel.getTable().getRowCount();
    }

    private static INewsMessage row(int viewRow) {
        FxNewsTable table = panel.getTable();
        // The view row is converted to a model row because the table's order can differ from the
        // model's; the model is read as FxNewsTableModelFilter.
        return ((FxNewsTableModelFilter) table.getModel()).get(table.convertRowIndexToModel(viewRow));
    }

    private static void subscribe(NewsFilter.TimeFrame timeFrame, Date day) throws Exception {
        onEdt(() -> {
            panel.getFilter().setTimeFrame(timeFrame);
            panel.getFilter().setFrom(day);
            // The time frame and start date are set before subscribe so the new subscription uses
            // them; the date is null for ONLINE.
            panel.subscribe();
            return null;
        });
    }

    public static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component c : container.getComponents()) {
            // As in the disclaimer tests: text is a localization key compared with the button
            // label, a match is cast to AbstractButton only when text is given, and the search is
            // depth first.
            if (type.isInstance(c) && (text == null || LocalizationManager.getText(text).equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            T found = c instanceof Container ? find((Container) c, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void storiesArriveNewestFirstAndTheSelectedOneIsRead() throws Exception {
        subscribe(NewsFilter.TimeFrame.ONLINE, null);
        waitFor(() -> rows() >= 10);
        onEdt(() -> {
            for (int i = 1; i < rows(); i++) {
                // Each row must be no newer than the one above it, so stories run newest first;
                // then view row 2 is selected.
                assertTrue(row(i - 1).getPublishDate() >= row(i).getPublishDate());
            }
            panel.getTable().setRowSelectionInterval(2, 2);
            return null;
        });
        INewsMessage selected = onEdt(() -> row(2));
        NewsContentPanel contentPanel = onEdt(() -> find(panel, NewsContentPanel.class, null));
        // Waits until the content panel shows and holds the loaded content of the selected story,
        // whose id must match row 2.
        waitFor(() -> contentPanel != null && contentPanel.isShowing() && contentPanel.getNewsMessage().getContent() != null);
        assertEquals(selected.getId(), contentPanel.getNewsMessage().getId());
        assertTrue(contentPanel.getNewsMessage().getContent().contains("<a href=\"http://127.0.0.1"));
    }

    @Test
    public void keywordSearchShowsStoriesOfTheKeyword() throws Exception {
        onEdt(() -> {
            panel.getFilter().setTimeFrame(NewsFilter.TimeFrame.LAST_HOUR);
            find(panel, KeywordsTextField.class, null).setText("gold");
            find(panel, AbstractButton.class, "button.search").doClick();
            return null;
        });
        waitFor(() -> rows() > 0);
        onEdt(() -> {
            for (int i = 0; i < rows(); i++) {
                assertTrue(row(i).getHeader().endsWith("- gold"));
                // Each story must be within the last hour, with 2000 ms of slack against the
                // clock.
                assertTrue(row(i).getPublishDate() >= System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1) - 2000);
            }
            find(panel, KeywordsTextField.class, null).setText("");
            return null;
        });
    }

    @Test
    public void storiesOfTheChosenDayAndOlderOnesOnDemand() throws Exception {
        long day = TimeUnit.DAYS.toMillis(1);
        // Day is 86,400,000 ms; dividing and multiplying floors the time to the start of the
        // current UTC day, and one day less gives yesterday's start: at 200,000,000 ms, 2 ×
        // 86,400,000 = 172,800,000, minus a day is 86,400,000.
        long yesterday = System.currentTimeMillis() / day * day - day;
        subscribe(NewsFilter.TimeFrame.SPECIFIC_DATE, new Date(yesterday));
        // the day's page from the history server; the online stories of today may come beside it
        waitFor(() -> rows() > FxNewsTableModelFilter.PAGE_SIZE);
        long oldest = onEdt(() -> {
            int ofTheDay = 0;
            for (int i = 0; i < rows(); i++) {
                long published = row(i).getPublishDate();
                assertTrue(published >= yesterday);
                ofTheDay += published < yesterday + day ? 1 : 0;
            }
            // Exactly PAGE_SIZE + 1 rows must fall before the next midnight; the last row, the
            // oldest shown, becomes the mark for the next page.
            assertEquals(FxNewsTableModelFilter.PAGE_SIZE + 1, ofTheDay);
            return row(rows() - 1).getPublishDate();
        });
        int before = onEdt(DowJonesNewsPanelTest::rows);
        onEdt(() -> {
            panel.getTable().scrollRectToVisible(panel.getTable().getCellRect(rows() - 1, 0, true));
            JScrollBar bar = ((javax.swing.JScrollPane) panel.getTablePanel()).getVerticalScrollBar();
            // Bringing the last row into view and the bar to its maximum asks for older stories;
            // at least 20 more rows must come, the last older than the mark.
            bar.setValue(bar.getMaximum());
            return null;
        });
        waitFor(() -> rows() >= before + 20);
        assertTrue(onEdt(() -> row(rows() - 1).getPublishDate()) < oldest);
    }

    @Test
    public void languagesDialogDeselectsResetsAndSubmits() throws Exception {
        EventQueue.invokeLater(() -> new AdvancedFilterSetupDialog(panel));
        Window dialog = null;
        while (dialog == null) {
            Thread.sleep(50);
            dialog = Arrays.stream(Window.getWindows()).filter(w -> w instanceof AdvancedFilterSetupDialog && w.isShowing())
                    .findFirst().orElse(null);
        }
        Window window = dialog;
        AbstractButton ok = onEdt(() -> find(window, AbstractButton.class, "button.ok"));
        onEdt(() -> {
            // Deselect all clears the first checkbox and enables OK; reset disables OK again and
            // the German click enables it.
            find(window, AbstractButton.class, "market.news.filter.languages.deselect.all").doClick();
            assertFalse(find(window, JCheckBox.class, null).isSelected());
            assertTrue(ok.isEnabled());
            find(window, AbstractButton.class, "button.reset").doClick();
            assertFalse(ok.isEnabled());
            find(window, JCheckBox.class, "German").doClick();
            assertTrue(ok.isEnabled());
            ok.doClick();
            return null;
        });
        // OK disposes the dialog; the resulting set of en and de shows reset left English ticked
        // and the German click added de.
        assertFalse(window.isDisplayable());
        assertEquals(new HashSet<>(Arrays.asList("en", "de")), panel.getFilter().getSelectedLanguages());
        waitFor(() -> rows() > 0 && row(0).getHeader() != null);
        // After the new languages apply, some row must eventually carry a header beginning with
        // the German marker.
        waitFor(() -> {
            for (int i = 0; i < rows(); i++) {
                if (row(i).getHeader().startsWith("[de] ")) {
                    return true;
                }
            }
            return false;
        });
    }
}
