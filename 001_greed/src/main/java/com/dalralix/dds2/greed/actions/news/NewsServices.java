package com.dalralix.dds2.greed.actions.news;

import com.dalralix.api.INewsFilter;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.actions.news.fxspider.FxSpiderNewsManager;
import com.dalralix.dds2.greed.actions.news.fxspider.HttpHistoricalNewsManager;
import com.dalralix.dds2.greed.actions.news.webinar.WebinarManager;

import java.util.Collections;

/**
 * Registers the news managers in GreedContext once the transport is online and renews what they were
 * subscribed to on a later connection: the webinar notices and the news of a subscribed news panel.
 */
public final class NewsServices {

    private NewsServices() {
    }

    /** Called when the transport is authorized; the work runs off the calling thread (it waits for the server). */
    public static void start() {
        GreedContext.publishEvent(new AppActionEvent(GreedContext.getInstance(), false, false) {
            private static final long serialVersionUID = 1L;

            @Override
            public void doAction() {
                register();
            }
        }, true);
    }

    static synchronized void register() {
        if (GreedContext.getNewsSubscribeManager() == null) {
            GreedContext.put(GreedContext.NEWS_SUBSCRIBE_MANAGER,
                    new NewsSubscribeManager(new NewsLanguagesManager(), new HttpHistoricalNewsManager()));
            FxSpiderNewsManager newsManager = new FxSpiderNewsManager();
            if (newsManager.getNewsPanel() == null) {
                // without a news panel its constructor does not listen to the news subscription
                GreedContext.getNewsSubscribeManager().addSubscribeListener(
                        Collections.singleton(INewsFilter.NewsSource.FXSPIDER_NEWS), newsManager);
            }
            GreedContext.put(GreedContext.FXSPIDER_NEWS_MANAGER, newsManager);
            GreedContext.put(GreedContext.WEBINAR_MANAGER, new WebinarManager());
        }
        // the server keeps no subscription of a former session
        GreedContext.getFxspiderNewsManager().unsubscribe(false);
        GreedContext.getFxspiderNewsManager().init();
        GreedContext.getWebinarManager().subscriptionChanged(false);
        GreedContext.getWebinarManager().init();
    }
}
