/*
 * Shows market news in a table under a toolbar, driven by one MarketNewsFilter that is loaded from
 * settings or created new, with its languages set by the subscribe manager. Toolbar changes update
 * the filter and call subscribe. subscribe clears the table, notifies the filter listeners, saves
 * the filter and asks the news manager to subscribe. Messages arrive through add and delete.
 * Scrolling the table to its end publishes a request for news older than the last known story, at
 * most once per story id, and unsubscribe stops the feed and disposes of the table model.
 */
package com.dalralix.dds2.greed.gui.component.dowjones.news;

import com.dalralix.api.INewsFilter;
import com.dalralix.api.INewsMessage;
import com.dalralix.api.NewsFilter;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.news.INewsSubscribeManager;
import com.dalralix.dds2.greed.actions.news.fxspider.FxSpiderHistoricalNewsActionEvent;
import com.dalralix.dds2.greed.actions.news.fxspider.IFxSpiderNewsManager;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.combobox.CommonComboBox;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.scrollbar.CommonScrollPane;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * The market news panel: a bar with the time frame, the day of SPECIFIC_DATE, the keyword search
 * and the languages dialog, over the table of stories (newest first) and the selected story's text.
 * Scrolling to the end of a full page asks for older stories.
 */
public class DowJonesNewsPanel extends CommonPanel {

    private static final long serialVersionUID = 1L;

    /**
     * One filter object shared by the toolbar parts, the model and the setup dialog, which all
     * change it in place.
     */
    private final MarketNewsFilter filter;
    private final FxNewsPanelComponentsManager componentsManager;
    private final FxNewsTableModelFilter tableModelFilter;
    private final FxNewsTable table;
    private final JScrollPane tablePanel;
    /**
     * Notified in this order: the table model, the date chooser, then the keyword panel.
     */
    private final List<INewsFilterChangeListener> filterChangeListeners = new ArrayList<>();
    /**
     * Set by subscribe and cleared by unsubscribe.
     */
    private boolean subscribed;
    /**
     * The oldest story id already asked about, so the scroll listener does not repeat a request;
     * subscribe clears it.
     */
    private String lastRequestedNewsId;

    public DowJonesNewsPanel() {
        setLayout(new BorderLayout());
        filter = createFilter();

        componentsManager = new FxNewsPanelComponentsManager(this);
        tableModelFilter = new FxNewsTableModelFilter(componentsManager);
        table = new FxNewsTable(tableModelFilter);
        tablePanel = new CommonScrollPane(table);
        tablePanel.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                JScrollBar bar = (JScrollBar) e.getAdjustable();
                // Fires only when the scrolling has settled, the bar is not at the top, and the
                // view reaches the bottom: value 900, visible 100 and maximum 1000 give 1000 >=
                // 1000. A table that fits without scrolling keeps value 0 and never asks.
                if (!e.getValueIsAdjusting() && bar.getValue() > 0
                        && bar.getValue() + bar.getVisibleAmount() >= bar.getMaximum()) {
                    requestOlderNews();
                }
            }
        });

        // Shared by the date chooser and the keyword panel, so both restart the feed the same way.
        Callable<Void> filterFunction = new Callable<Void>() {
            @Override
            public Void call() {
                subscribe();
                return null;
            }
        };
        FromDateChooserPanel fromDateChooserPanel = new FromDateChooserPanel(filter, filterFunction);
        KeywordsTextFieldPanel keywordsTextFieldPanel = new KeywordsTextFieldPanel(filter, filterFunction);
        filterChangeListeners.add(tableModelFilter);
        filterChangeListeners.add(fromDateChooserPanel);
        filterChangeListeners.add(keywordsTextFieldPanel);

        CommonPanel toolbar = new CommonPanel();
        toolbar.setOpaque(false);
        toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.LINE_AXIS));
        toolbar.add(Box.createHorizontalStrut(5));
        toolbar.add(createTimeFrameComboBox());
        toolbar.add(fromDateChooserPanel);
        toolbar.add(keywordsTextFieldPanel);
        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(new CommonButton("title.setup", CommonButton.ButtonType.BLUE) {
            private static final long serialVersionUID = 1L;

            {
                setAllSizes(new Dimension(100, 25));
                // Each click builds a new dialog that is given this panel.
                addActionListener(e -> new AdvancedFilterSetupDialog(DowJonesNewsPanel.this));
            }
        });
        toolbar.add(Box.createHorizontalStrut(5));

        add(toolbar, BorderLayout.NORTH);
        add(tablePanel, BorderLayout.CENTER);
        // Brings the model and the toolbar listeners in line with the loaded filter without
        // subscribing.
        fireFilterChanged();
    }

    /** The saved filter, or a new one; with the languages the subscribe manager knows. */
    private static MarketNewsFilter createFilter() {
        MarketNewsFilter newsFilter = null;
        ClientSettingsStorage settingsStorage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
        if (settingsStorage != null) {
            INewsFilter loaded = settingsStorage.load(INewsFilter.NewsSource.FXSPIDER_NEWS);
            // Anything saved under the key that is not a MarketNewsFilter is ignored, and a fresh
            // filter is used instead.
            if (loaded instanceof MarketNewsFilter) {
                newsFilter = (MarketNewsFilter) loaded;
            }
        }
        if (newsFilter == null) {
            newsFilter = new MarketNewsFilter();
        }
        INewsSubscribeManager newsSubscribeManager = GreedContext.getNewsSubscribeManager();
        if (newsSubscribeManager != null) {
            // Without a subscribe manager the filter keeps the languages it was loaded with.
            newsSubscribeManager.setAvailableLanguages(newsFilter);
            newsSubscribeManager.setSelectedLanguages(newsFilter);
        }
        return newsFilter;
    }

    private JComponent createTimeFrameComboBox() {
        List<TimeFrameItem> items = new ArrayList<>();
        for (NewsFilter.TimeFrame timeFrame : NewsFilter.TimeFrame.values()) {
            items.add(new TimeFrameItem(timeFrame));
        }
        final CommonComboBox<TimeFrameItem> comboBox = new CommonComboBox<>(items.toArray(new TimeFrameItem[0]));
        // Selecting by ordinal works because the items are built from values() in the same order.
        // The listener is added afterwards, so building the box does not subscribe.
        comboBox.setSelectedIndex(((NewsFilter.TimeFrame) filter.getTimeFrame()).ordinal());
        comboBox.setAllSizes(new Dimension(150, 22));
        comboBox.addActionListener(e -> {
            TimeFrameItem item = (TimeFrameItem) comboBox.getSelectedItem();
            // Only a different time frame updates the filter and resubscribes.
            if (item != null && item.timeFrame != filter.getTimeFrame()) {
                filter.setTimeFrame(item.timeFrame);
                subscribe();
            }
        });
        return comboBox;
    }

    public JComponent getTablePanel() {
        return tablePanel;
    }

    public MarketNewsFilter getFilter() {
        return filter;
    }

    /** The languages in use: the chosen ones, or the defaults while none were chosen. */
    public Set<String> getSelectedLanguages() {
        Set<String> selectedLanguages = filter.getSelectedLanguages();
        // Null means no choice was ever made; an empty set is returned as it is.
        return selectedLanguages != null ? selectedLanguages : getDefaultSelectedLanguages();
    }

    public Set<String> getDefaultSelectedLanguages() {
        INewsSubscribeManager newsSubscribeManager = GreedContext.getNewsSubscribeManager();
        if (newsSubscribeManager != null) {
            // The manager's defaults take precedence over the filter's own default language. With
            // neither available, the result is an empty set.
            return newsSubscribeManager.getDefaultLanguages();
        }
        MarketNewsFilter.NewsLanguage defaultLanguage = filter.getDefaultLanguage();
        return defaultLanguage == null ? Collections.<String>emptySet()
                : new HashSet<>(Collections.singleton(defaultLanguage.getCode()));
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    /**
     * Shows the stories of the current filter from scratch: the filter is saved and the
     * subscription renewed through the news manager.
     */
    public void subscribe() {
        subscribed = true;
        // Cleared so that scrolling can ask for history again after the restart.
        lastRequestedNewsId = null;
        // The rows are cleared before the listeners see the filter and before the filter is saved.
        tableModelFilter.clearAll();
        fireFilterChanged();
        ClientSettingsStorage settingsStorage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
        if (settingsStorage != null) {
            settingsStorage.save(filter, INewsFilter.NewsSource.FXSPIDER_NEWS);
        }
        // before the connection the news services subscribe the panel once they start
        IFxSpiderNewsManager newsManager = GreedContext.getFxspiderNewsManager();
        if (newsManager != null) {
            newsManager.subscribeLater();
        }
    }

    /** Stops the stories of this panel, as when it is closed. */
    public void unsubscribe() {
        subscribed = false;
        // The table model is disposed of while the subscribed flag is already false.
        tableModelFilter.dispose();
        IFxSpiderNewsManager newsManager = GreedContext.getFxspiderNewsManager();
        if (newsManager != null) {
            newsManager.unsubscribeLater(false);
        }
    }

    public void add(INewsMessage newsMessage) {
        tableModelFilter.insert(newsMessage);
    }

    public void delete(String newsId) {
        tableModelFilter.remove(newsId);
    }

    public void clearNews() {
        tableModelFilter.clearAll();
    }

    FxNewsTable getTable() {
        return table;
    }

    private void fireFilterChanged() {
        tableModelFilter.setKeywords(filter.getKeywords());
        for (INewsFilterChangeListener listener : filterChangeListeners) {
            listener.newsFilterChanged(filter);
        }
    }

    /** Asks once per oldest story for the page before it; nothing while less than a page is shown. */
    private void requestOlderNews() {
        String lastKnownNewsId = tableModelFilter.getLastKnownNewsId();
        // A null or empty id leaves nothing to page from, and an id that was already requested is
        // skipped.
        if (!ObjectUtils.isNullOrEmpty(lastKnownNewsId) && !lastKnownNewsId.equals(lastRequestedNewsId)) {
            lastRequestedNewsId = lastKnownNewsId;
            Map<INewsFilter.NewsSource, String> lastKnownNewsIds = new EnumMap<>(INewsFilter.NewsSource.class);
            lastKnownNewsIds.put(INewsFilter.NewsSource.FXSPIDER_NEWS, lastKnownNewsId);
            // The request is keyed by news source, with this panel as the event source.
            GreedContext.publishEvent(new FxSpiderHistoricalNewsActionEvent(this, lastKnownNewsIds));
        }
    }

    private static final class TimeFrameItem {
        private final NewsFilter.TimeFrame timeFrame;

        private TimeFrameItem(NewsFilter.TimeFrame timeFrame) {
            this.timeFrame = timeFrame;
        }

        @Override
        public String toString() {
            // Shown in the combo box as the localized text for the frame's lower-cased name.
            return LocalizationManager.getText("news.time.frame." + timeFrame.name().toLowerCase());
        }
    }
}
