/*
 * Keeps the platform news subscription in step with the news panel. The constructor copies the
 * panel filter's languages into the news subscribe manager and registers itself as subscribe
 * listener for the filter's sources. The manager then reports state through subscriptionChanged,
 * which sets the atomic flag read by init, unsubscribe and localize. Subscribe, unsubscribe and
 * historical requests all go to the subscribe manager with the panel's current filter, while
 * subscribeLater and unsubscribeLater only publish events through GreedContext. Every panel lookup
 * goes through an AWTThreadExecutor and waits for it.
 */
package com.dalralix.dds2.greed.actions.news.fxspider;

import com.dalralix.api.INewsFilter;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.news.INewsSubscribeListener;
import com.dalralix.dds2.greed.actions.news.INewsSubscribeManager;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.dowjones.news.DowJonesNewsPanel;
import com.dalralix.dds2.greed.gui.component.dowjones.news.MarketNewsFilter;
import com.dalralix.dds2.greed.gui.component.dowjones.news.NewsFrame;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.util.AWTThreadExecutor;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FxSpiderNewsManager
        implements IFxSpiderNewsManager, INewsSubscribeListener, ILocalizable {
    private static final Logger LOGGER = LoggerFactory.getLogger(FxSpiderNewsManager.class);
    /**
     * Written only by subscriptionChanged; it starts false, so nothing counts as subscribed until
     * the subscribe manager reports it.
     */
    private final AtomicBoolean SUBSCRIBED = new AtomicBoolean();

    public FxSpiderNewsManager() {
        // Without a panel, a filter or a subscribe manager, this instance is not registered as a
        // subscribe listener, though it is still added for localization.
        DowJonesNewsPanel newsPanel = getNewsPanel();
        if (newsPanel != null) {
            MarketNewsFilter filter = newsPanel.getFilter();
            INewsSubscribeManager newsSubscribeManager = GreedContext.getNewsSubscribeManager();
            if (filter != null && newsSubscribeManager != null) {
                newsSubscribeManager.setAvailableLanguages(filter);
                newsSubscribeManager.setSelectedLanguages(filter);
                newsSubscribeManager.addSubscribeListener(filter.getNewsSources(), this);
            }
        }
        LocalizationManager.addLocalizable(this);
    }

    @Override
    public void init() {
        // Publishes a subscribe event only when the panel is subscribed and no subscription is
        // recorded, so repeated init calls do not stack requests.
        if (isDowJonesNewsPanelSubscribed() && !isSubscribed()) {
            subscribeLater();
        }
    }

    @Override
    public void subscribeLater() {
        GreedContext.publishEvent(new SubscribeFxSpiderNewsActionEvent());
    }

    @Override
    public void unsubscribeLater(boolean force) {
        GreedContext.publishEvent(new UnsubscribeFxSpiderNewsActionEvent(force));
    }

    @Override
    public void subscribe() {
        sendSubscribeRequest();
    }

    @Override
    public void requestHistoricalNews(Map<INewsFilter.NewsSource, String> lastKnownNewsIds) {
        INewsSubscribeManager newsSubscribeManager = GreedContext.getNewsSubscribeManager();
        if (newsSubscribeManager != null) {
            newsSubscribeManager.requestHistoricalNews(getNewsFilter(), lastKnownNewsIds);
        }
    }

    @Override
    public void requestHistoricalNewsContent(String newsId) {
        INewsSubscribeManager newsSubscribeManager = GreedContext.getNewsSubscribeManager();
        if (newsSubscribeManager != null) {
            newsSubscribeManager.requestHistoricalNewsContent(getNewsFilter(), newsId);
        }
    }

    @Override
    public void unsubscribe(boolean force) {
        // With force, the request goes out even while the flag is false; without it, an
        // unsubscribed manager does nothing.
        if (force || isSubscribed()) {
            unsubscribe();
        }
    }

    @Override
    public boolean isSubscribed() {
        return SUBSCRIBED.get();
    }

    @Override
    public void subscriptionChanged(boolean subscribed) {
        SUBSCRIBED.set(subscribed);
    }

    @Override
    public void localize() {
        // When localize runs while subscribed, the panel's news is cleared if the panel is
        // subscribed, and a fresh subscribe event is published; with no subscription recorded,
        // nothing happens.
        if (isSubscribed()) {
            DowJonesNewsPanel newsPanel = getNewsPanel();
            if (newsPanel != null && newsPanel.isSubscribed()) {
                newsPanel.clearNews();
            }
            subscribeLater();
        }
    }

    private void unsubscribe() {
        sendUnsubscribeRequest();
    }

    private boolean isDowJonesNewsPanelSubscribed() {
        boolean result = false;
        DowJonesNewsPanel newsPanel = getNewsPanel();
        if (newsPanel != null) {
            result = newsPanel.isSubscribed();
        }
        return result;
    }

    private MarketNewsFilter getNewsFilter() {
        // A new empty filter is returned only when no panel exists; a panel whose getFilter gives
        // null makes this return null.
        MarketNewsFilter filter = new MarketNewsFilter();
        DowJonesNewsPanel newsPanel = getNewsPanel();
        if (newsPanel != null) {
            filter = newsPanel.getFilter();
        }
        return filter;
    }

    @Override
    public DowJonesNewsPanel getNewsPanel() {

        // Checks the client form first and falls back to the news frame instance when the form is
        // missing or has no panel.
        class NewsPanelGetter {
            private DowJonesNewsPanel getNewsPanel() {
                DowJonesNewsPanel newsPanel = null;
                ClientForm clientForm = (ClientForm) GreedContext.get("clientGui");
                if (clientForm != null) {
                    newsPanel = clientForm.getNewsPanel();
                }
                if (newsPanel == null) {
                    NewsFrame newsFrame = NewsFrame.getInstance();
                    if (newsFrame != null) {
                        newsPanel = newsFrame.getNewsPanel();
                    }
                }
                return newsPanel;
            }
        }

        final NewsPanelGetter newsPanelGetter = new NewsPanelGetter();
        final ObjectUtils.Holder<DowJonesNewsPanel> holder = ObjectUtils.getHolder(DowJonesNewsPanel.class);
        // the panel is looked up on the AWT thread and handed back through the holder
        new AWTThreadExecutor() {
            @Override
            protected void invoke() {
                holder.setValue(newsPanelGetter.getNewsPanel());
            }
        }.executeAndWait();
        // Null when neither the client form nor the news frame supplies a panel.
        return holder.getValue();
    }

    private void sendSubscribeRequest() {
        INewsSubscribeManager newsSubscribeManager = GreedContext.getNewsSubscribeManager();
        if (newsSubscribeManager != null) {
            // The filter is read at send time, so panel filter changes apply to the next
            // subscribe.
            newsSubscribeManager.subscribe(getNewsFilter());
        }
    }

    private void sendUnsubscribeRequest() {
        INewsSubscribeManager newsSubscribeManager = GreedContext.getNewsSubscribeManager();
        if (newsSubscribeManager != null) {
            newsSubscribeManager.unsubscribe(getNewsFilter());
        }
    }

}
