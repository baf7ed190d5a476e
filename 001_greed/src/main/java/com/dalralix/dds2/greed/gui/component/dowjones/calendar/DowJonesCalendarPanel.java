/*
 * Shows the economic calendar as a toolbar over a table of events. The filter drives the panel:
 * setFilter rebuilds the toolbar around it and applies its keywords as highlights, and the
 * toolbar's controls edit the filter and call resubscribe. resubscribe empties the table, shows
 * the loading label, saves the filter and publishes a subscribe event. Events come in through
 * insert and delete, stopLoadingProgress hides the label, and unsubscribe publishes the
 * unsubscribe event for the current filter.
 */
package com.dalralix.dds2.greed.gui.component.dowjones.calendar;

import com.dalralix.api.CalendarFilter;
import com.dalralix.api.ICalendarMessage;
import com.dalralix.api.INewsFilter;
import com.dalralix.api.NewsFilter;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.news.calendar.SubscribeCalendarActionEvent;
import com.dalralix.dds2.greed.actions.news.calendar.UnsubscribeCalendarActionEvent;
import com.dalralix.dds2.greed.gui.component.dowjones.DJNewsTable;
import com.dalralix.dds2.greed.gui.component.dowjones.DJNewsTableModelFilter;
import com.dalralix.dds2.greed.gui.component.dowjones.HtmlTextTableCellRenderer;
import com.dalralix.dds2.greed.gui.component.dowjones.LinkTableCellRenderer;
import com.dalralix.dds2.greed.gui.component.dowjones.MultiLineDetailsRenderer;
import com.dalralix.dds2.greed.gui.component.dowjones.TextTableCellRenderer;
import com.dalralix.dds2.greed.gui.component.dowjones.news.FromDateChooserPanel;
import com.dalralix.dds2.greed.gui.component.dowjones.news.INewsFilterChangeListener;
import com.dalralix.dds2.greed.gui.component.dowjones.news.KeywordsTextField;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.table.renderers.Link;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.combobox.CommonComboBox;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.scrollbar.CommonScrollPane;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The economic calendar: a bar with the calendar type, the time frame and its day, and the
 * keywords, over the table of events with their figures and links. Each subscription shows a
 * loading note until the server marks the end of the events.
 */
public class DowJonesCalendarPanel extends CommonPanel {

    private static final long serialVersionUID = 1L;

    /**
     * This object is both the row store and the model bound to the table; DJNewsTable's
     * constructor registers itself on it.
     */
    private final DJNewsTableModelFilter<CalendarColumn, ICalendarMessage> tableModel =
            new DJNewsTableModelFilter<>(CalendarColumn.class, ICalendarMessage.class);
    private final DJNewsTable<CalendarColumn, ICalendarMessage> table = new DJNewsTable<>(tableModel);
    /**
     * Hidden until a subscription starts. Each rebuilt toolbar adds this same label, and a Swing
     * component has only one parent, so the label moves to the new bar and keeps its state.
     */
    private final JLocalizableLabel loadingLabel = new JLocalizableLabel("menu.item.loading");
    private CalendarFilter filter;
    private CommonPanel toolbar;

    public DowJonesCalendarPanel() {
        setLayout(new BorderLayout());
        // Renderers are chosen by content class: String columns get left-aligned text, the List
        // detail columns get the multi-line renderer, and Link columns get LinkTableCellRenderer,
        // which receives the clicks that DJNewsTable forwards.
        table.setDefaultRenderer(String.class, new TextTableCellRenderer(SwingConstants.LEFT));
        table.setDefaultRenderer(List.class, new MultiLineDetailsRenderer());
        table.setDefaultRenderer(Link.class, new LinkTableCellRenderer());
        // EVENT is a String column but gets its own HTML renderer. Its ordinal is also its view
        // index only because DJNewsTable turns off column reordering.
        table.getColumnModel().getColumn(CalendarColumn.EVENT.ordinal())
                .setCellRenderer(new HtmlTextTableCellRenderer(SwingConstants.LEFT));
        add(new CommonScrollPane(table), BorderLayout.CENTER);
        loadingLabel.setVisible(false);
        // Builds the first toolbar and sets the keywords; nothing is requested until resubscribe
        // is called.
        setFilter(new CalendarFilter());
    }

    public CalendarFilter getFilter() {
        return filter;
    }

    /** Uses the filter (a CalendarFilter) from now on; the bar is built anew for it. */
    public void setFilter(INewsFilter newsFilter) {
        // The cast throws ClassCastException for any other filter type; CalendarFrame passes the
        // filter it loaded for the calendar source.
        filter = (CalendarFilter) newsFilter;
        if (toolbar != null) {
            // The old bar is removed so it does not remain a child of the panel next to the new
            // one.
            remove(toolbar);
        }
        toolbar = createToolbar();
        add(toolbar, BorderLayout.NORTH);
        // Applies the filter's keywords to the model, which lower-cases them for row and cell
        // highlighting.
        tableModel.setKeywords(filter.getKeywords());
        revalidate();
        repaint();
    }

    private CommonPanel createToolbar() {
        // Handed to the date chooser so that a change of day there can restart the subscription.
        Callable<Void> filterFunction = new Callable<Void>() {
            @Override
            public Void call() {
                resubscribe();
                return null;
            }
        };
        final FromDateChooserPanel fromDateChooserPanel = new FromDateChooserPanel(filter, filterFunction);
        // Starts the chooser from the filter's current state.
        fromDateChooserPanel.newsFilterChanged(filter);

        CalendarTypeComboBox typeComboBox = new CalendarTypeComboBox(filter);
        typeComboBox.setAllSizes(new Dimension(150, 22));
        // the box writes the type to the filter in its own action, which runs after this listener
        typeComboBox.addActionListener(e -> SwingUtilities.invokeLater(this::resubscribe));

        final CommonComboBox<NewsFilter.TimeFrame> timeFrameComboBox = new CommonComboBox<>(NewsFilter.TimeFrame.values());
        timeFrameComboBox.setRenderer(new javax.swing.DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                // Each time frame is shown with the localized text whose key is "news.time.frame."
                // followed by the constant's lower-cased name.
                String text = value == null ? "" : LocalizationManager.getText(
                        "news.time.frame." + ((NewsFilter.TimeFrame) value).name().toLowerCase());
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
        // The selection is set before the listener is added, so building the bar does not trigger
        // a resubscribe.
        timeFrameComboBox.setSelectedItem(filter.getTimeFrame());
        timeFrameComboBox.setAllSizes(new Dimension(150, 22));
        timeFrameComboBox.addActionListener(e -> {
            NewsFilter.TimeFrame timeFrame = (NewsFilter.TimeFrame) timeFrameComboBox.getSelectedItem();
            // Choosing the frame that is already set does nothing; a different frame updates the
            // filter, lets the chooser follow it and then requests the events again.
            if (timeFrame != null && timeFrame != filter.getTimeFrame()) {
                filter.setTimeFrame(timeFrame);
                fromDateChooserPanel.newsFilterChanged(filter);
                resubscribe();
            }
        });

        KeywordsTextField<CalendarFilter> keywordsTextField = new KeywordsTextField<>(filter, new INewsFilterChangeListener() {
            @Override
            public void newsFilterChanged(NewsFilter newsFilter) {
                // Typing only changes the highlights; the events are requested again when the
                // field fires its action or when Search is pressed.
                tableModel.setKeywords(newsFilter.getKeywords());
            }
        });
        // Shows the saved keywords separated by single spaces.
        keywordsTextField.setText(String.join(" ", filter.getKeywords()));
        keywordsTextField.addActionListener(e -> resubscribe());

        CommonPanel bar = new CommonPanel();
        bar.setOpaque(false);
        bar.setLayout(new BoxLayout(bar, BoxLayout.LINE_AXIS));
        bar.add(Box.createHorizontalStrut(5));
        bar.add(typeComboBox);
        bar.add(Box.createHorizontalStrut(5));
        bar.add(timeFrameComboBox);
        bar.add(fromDateChooserPanel);
        bar.add(Box.createHorizontalStrut(15));
        bar.add(keywordsTextField);
        bar.add(Box.createHorizontalStrut(5));
        bar.add(new CommonButton("button.search", CommonButton.ButtonType.GREEN) {
            private static final long serialVersionUID = 1L;

            {
                setAllSizes(new Dimension(100, 25));
                addActionListener(e -> resubscribe());
            }
        });
        bar.add(Box.createHorizontalStrut(10));
        bar.add(loadingLabel);
        bar.add(Box.createHorizontalGlue());
        return bar;
    }

    /** Saves the filter and asks for its events from scratch. */
    public void resubscribe() {
        // The old rows are cleared first so that events from the earlier filter do not mix with
        // the new ones.
        tableModel.clearAll();
        loadingLabel.setVisible(true);
        ClientSettingsStorage settingsStorage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
        if (settingsStorage != null) {
            // Saved under the calendar source, the same key CalendarFrame loads when it opens.
            settingsStorage.save(filter, INewsFilter.NewsSource.DJ_LIVE_CALENDAR);
        }
        GreedContext.publishEvent(new SubscribeCalendarActionEvent(filter));
    }

    public void unsubscribe() {
        loadingLabel.setVisible(false);
        // The unsubscribe event names the filter currently in use.
        GreedContext.publishEvent(new UnsubscribeCalendarActionEvent(filter));
    }

    public void stopLoadingProgress() {
        loadingLabel.setVisible(false);
    }

    public void insert(ICalendarMessage calendarMessage) {
        // A message with an id already in the table replaces that row.
        tableModel.insert(calendarMessage);
    }

    public void delete(String id) {
        tableModel.remove(id);
    }

    DJNewsTable<CalendarColumn, ICalendarMessage> getTable() {
        return table;
    }
}
