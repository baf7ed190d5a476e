package com.dalralix.dds2.greed.actions.news.fxspider;

import com.dalralix.api.INewsFilter;
import com.dalralix.dds2.greed.gui.component.dowjones.news.DowJonesNewsPanel;

import java.util.Map;

/**
 * Keeps the market news subscription in line with the news panel and asks for older news and for
 * the text of older stories.
 */
public interface IFxSpiderNewsManager {

    void init();

    void subscribeLater();

    void unsubscribeLater(boolean force);

    void subscribe();

    void unsubscribe(boolean force);

    boolean isSubscribed();

    void requestHistoricalNews(Map<INewsFilter.NewsSource, String> lastKnownNewsIds);

    void requestHistoricalNewsContent(String newsId);

    DowJonesNewsPanel getNewsPanel();
}
