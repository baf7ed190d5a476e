/*
 * Contract for news subscriptions keyed by INewsFilter. It covers subscribing and unsubscribing,
 * language choice for a MarketNewsFilter, and historical news and story-content requests.
 * Listeners are registered per set of news sources. WebinarManager registers itself for its
 * filter's sources and then subscribes with that same filter.
 */
package com.dalralix.dds2.greed.actions.news;

import com.dalralix.api.INewsFilter;
import com.dalralix.dds2.greed.gui.component.dowjones.news.MarketNewsFilter;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface INewsSubscribeManager {
	void subscribe(INewsFilter filter);

	void unsubscribe(INewsFilter filter);

	void setAvailableLanguages(MarketNewsFilter filter);

	void requestAndSetAvailableLanguages(MarketNewsFilter filter);

	/**
	 * The map carries one last known news id per source, so each source's history can continue
	 * from its own position.
	 */
	void requestHistoricalNews(INewsFilter filter, Map<INewsFilter.NewsSource, String> lastKnownNewsIdBySource);

    void requestHistoricalNewsContent(INewsFilter filter, String newsId);

    void setSelectedLanguages(MarketNewsFilter filter);

    Set<String> getDefaultLanguages();

	void addSubscribeListener(Set<INewsFilter.NewsSource> sources, INewsSubscribeListener listener);

	void removeSubscribeListener(Set<INewsFilter.NewsSource> sources, INewsSubscribeListener listener);

	List<INewsSubscribeListener> getSubscribeListeners(Set<INewsFilter.NewsSource> sources);

	void shutdown();
}
