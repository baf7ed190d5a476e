/*
 * Turns news filters into server subscribe requests and HTTP historical-news queries, and tells
 * registered listeners whether each news source ended up subscribed. A subscribe call first builds
 * a NewsSubscribeRequest and hands it to a NewsSubscribeRequestSender that has this manager as its
 * handler. It then, for non-online market filters, fetches history over HTTP, filters it and
 * publishes it as an FxSpiderNewsActionEvent. handleNewsSubscribeRequest sends requests over the
 * transport and reports per-source results to listeners. The sender map and the weak listener map
 * are shared state, each guarded by synchronizing on itself, and both are emptied by shutdown.
 */
package com.dalralix.dds2.greed.actions.news;

import com.dalralix.api.INewsFilter;
import com.dalralix.api.NewsFilter;
import com.dalralix.api.impl.connect.PlatformNewsMessageImpl;
import com.dalralix.api.util.DateUtils;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.news.fxspider.FxSpiderNewsActionEvent;
import com.dalralix.dds2.greed.actions.news.fxspider.IHttpHistoricalNewsManager;
import com.dalralix.dds2.greed.connection.GreedTransportClient;
import com.dalralix.dds2.greed.gui.component.dowjones.news.MarketNewsFilter;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.strategy.TransportHelper;
import com.dalralix.dds2.greed.util.EnumConverter;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds2.greed.util.PlatformTimeZoneManager;
import com.dalralix.dds3.transport.msg.news.CalendarType;
import com.dalralix.dds3.transport.msg.news.FxNewsFilter;
import com.dalralix.dds3.transport.msg.news.NewsSource;
import com.dalralix.dds3.transport.msg.news.NewsSubscribeRequest;
import com.dalralix.dds3.transport.msg.news.NewsSubscribeResponse;
import com.dalralix.dds3.transport.msg.news.SubscribeRequestType;
import com.dalralix.dds4.transport.RequestListenableFuture;
import com.dalralix.dds4.transport.client.netty.TransportClient;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.dalralix.dds4.transport.msg.types.EventCategory;
import com.dalralix.dds4.transport.msg.types.GeoRegion;
import com.dalralix.dds4.transport.msg.types.MarketSector;
import com.dalralix.dds4.transport.msg.types.StockIndex;
import com.dalralix.ui.l10n.LocalizationManager;
import com.google.common.util.concurrent.MoreExecutors;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager ensures synchronous logic of the news subscription/unsubscription
 * to the server and provides centralized hub for all listeners and managers
 * which are interested in subscription state.
 */
public class NewsSubscribeManager implements INewsSubscribeManager, NewsSubscribeRequestSender.INewsSubscribeRequestHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(NewsSubscribeManager.class);

    /**
     * Timeout in milliseconds for a subscribe response. It is used both for the blocking wait in
     * handleNewsSubscribeRequest and for the get inside its completion listener.
     */
    public static final long NEWS_INTERVAL = 3000;

    /**
     * Senders are keyed by getHashCode, which returns the hash of one of two fixed sources, so at
     * most two senders exist at a time. The get-then-put in subscribeToApiServer runs under a lock
     * on this map so one key never gets two senders.
     */
    private final Map<Integer, NewsSubscribeRequestSender> subscribeRequestSenders =
            new ConcurrentHashMap<Integer, NewsSubscribeRequestSender>();
    /**
     * Per transport source, weak references to listeners so registration alone does not keep a
     * listener alive. Cleared references are pruned lazily when listeners are read or removed.
     */
    private final Map<NewsSource, List<WeakReference<INewsSubscribeListener>>> subscriptionListeners =
            new ConcurrentHashMap<NewsSource, List<WeakReference<INewsSubscribeListener>>>();
    private final IHttpHistoricalNewsManager httpHistoricalNewsManager;

    private INewsLanguagesManager newsLanguagesManager;

    public NewsSubscribeManager(INewsLanguagesManager newsLanguagesManager, IHttpHistoricalNewsManager httpHistoricalNewsManager) {
        this.newsLanguagesManager = newsLanguagesManager;
        this.httpHistoricalNewsManager = httpHistoricalNewsManager;
        LOGGER.info("NewsSubscribeManager created.");
    }

    @Override
    public void subscribe(INewsFilter newsFilter) {
        if (newsFilter != null) {
            subscribeToApiServer(newsFilter);
            subscribeToHistoricalServer(newsFilter);
        }
    }

    @Override
    public void unsubscribe(INewsFilter newsFilter) {
        if (newsFilter != null) {
            Set<INewsFilter.NewsSource> filterNewsSources = newsFilter.getNewsSources();
            performUnsubscribe(filterNewsSources);
        }
    }

    @Override
    public void setAvailableLanguages(MarketNewsFilter marketNewsFilter) {
        MarketNewsFilter.NewsLanguage defaultLanguage = newsLanguagesManager.getDefaultLanguage();
        Set<MarketNewsFilter.NewsLanguage> languages = newsLanguagesManager.getLanguages();
        marketNewsFilter.setDefaultLanguage(defaultLanguage);
        marketNewsFilter.setLanguages(languages);
    }

    @Override
    public void requestAndSetAvailableLanguages(MarketNewsFilter marketNewsFilter) {
        newsLanguagesManager.requestNewsLanguages();
        setAvailableLanguages(marketNewsFilter);
    }

    @Override
    public void requestHistoricalNews(INewsFilter newsFilter, Map<INewsFilter.NewsSource, String> lastKnownNewsIds) {
        if (newsFilter != null && newsFilter instanceof MarketNewsFilter) {
            String lastKnownNewsId = lastKnownNewsIds.get(INewsFilter.NewsSource.FXSPIDER_NEWS);
            if (!ObjectUtils.isNullOrEmpty(lastKnownNewsId)) {
                Set<String> selectedLanguages =
                        MarketNewsFilter.class.cast(newsFilter).getSelectedLanguages();
                if (selectedLanguages == null) {
                    selectedLanguages = getDefaultLanguages();
                }
                HistoricalNewsRequestParameters parameters = new HistoricalNewsRequestParameters();
                parameters.withLastKnownNewsId(lastKnownNewsId)
                    .withLanguages(selectedLanguages)
                    .withKeywords(newsFilter.getKeywords());
                List<PlatformNewsMessageImpl> news = httpHistoricalNewsManager.requestHistoricalNews(parameters);
                if (!ObjectUtils.isNullOrEmpty(news)) {
                    news = filterHttpNews(newsFilter, news);
                    if (!ObjectUtils.isNullOrEmpty(news)) {
                        GreedContext.publishEvent(new FxSpiderNewsActionEvent(this, news));
                    }
                }
            }
        }
    }

    @Override
    public void requestHistoricalNewsContent(INewsFilter newsFilter, String newsId) {
        if (newsFilter != null && newsFilter instanceof MarketNewsFilter
                && !ObjectUtils.isNullOrEmpty(newsId)) {
            Set<String> selectedLanguages = MarketNewsFilter.class.cast(newsFilter).getSelectedLanguages();
            if (selectedLanguages == null) {
                selectedLanguages = getDefaultLanguages();
            }
            HistoricalNewsRequestParameters parameters = new HistoricalNewsRequestParameters();
            parameters.withNewsId(newsId).withLanguages(selectedLanguages);
            PlatformNewsMessageImpl messageContent = httpHistoricalNewsManager.requestHistoricalNewsContent(parameters);
            GreedContext.publishEvent(new FxSpiderNewsActionEvent(this, messageContent));
        }
    }

    /**
     * Builds the full online subscribe request from the filter. An empty source set is skipped. A
     * set holding only FXSPIDER_NEWS is also skipped while the FXSPIDER news manager already
     * reports being subscribed.
     */
    private void subscribeToApiServer(INewsFilter newsFilter) {
        Set<INewsFilter.NewsSource> filterNewsSources = newsFilter.getNewsSources();
        if (ObjectUtils.isNullOrEmpty(filterNewsSources)) {
            LOGGER.warn("NewsSource set is not specified, skip news subscription.");
            return;
        } else if (ObjectUtils.isNullOrEmpty(filterNewsSources)
                || (filterNewsSources.size() == 1
                    && filterNewsSources.contains(INewsFilter.NewsSource.FXSPIDER_NEWS)
                    && GreedContext.getFxspiderNewsManager().isSubscribed())
            ) {
            LOGGER.debug("Either NewsSources are not specified"
                    + " or Platform is already subscribed to NewsSource.FXSPIDER_NEWS source."
                    + " Skip subscription to API online news.");
            return;
        }
        // May add the paired FXSPIDER_NEWS or DALRALIX_WEBINAR source, and the widened set also
        // picks the sender key below.
        Set<NewsSource> sources = getTransportNewsSources(filterNewsSources);

        NewsSubscribeRequest newsSubscribeRequest = new NewsSubscribeRequest();
        newsSubscribeRequest.setRequestType(SubscribeRequestType.SUBSCRIBE);
        newsSubscribeRequest.setSources(sources);
        // A Combined country is replaced by its member countries; other entries pass through. For
        // example, a Combined entry listing two countries plus one plain country yields three geo
        // regions.
        Set<INewsFilter.Country> countries = new HashSet<INewsFilter.Country>();
        for (INewsFilter.Country country : newsFilter.getCountries()) {
            if (country.region == INewsFilter.Region.Combined) {
                countries.addAll(Arrays.asList(country.countries));
            } else {
                countries.add(country);
            }
        }
        newsSubscribeRequest.setGeoRegions(EnumConverter.convert(countries, GeoRegion.class));
        newsSubscribeRequest.setMarketSectors(EnumConverter.convert(newsFilter.getMarketSectors(),
                MarketSector.class));
        newsSubscribeRequest.setIndicies(EnumConverter.convert(newsFilter.getStockIndicies(), StockIndex.class));
        newsSubscribeRequest.setCurrencies(EnumConverter.convertByName(newsFilter.getCurrencies()));
        newsSubscribeRequest.setEventCategories(EnumConverter.convert(newsFilter.getEventCategories(), EventCategory.class));
        // The request itself is filled as an FxNewsFilter with the hot flag, keywords and
        // languages.
        prepareFxNewsFilter(newsFilter, newsSubscribeRequest);
        // Yields MIN_VALUE for both ends when FXSPIDER_NEWS is requested, and
        // handleNewsSubscribeRequest logs that as an online subscription.
        long[] interval = getIntervalForApi(newsFilter);
        newsSubscribeRequest.setFrom(interval[0]);
        newsSubscribeRequest.setTo(interval[1]);
        newsSubscribeRequest.setCalendarType(
                (CalendarType) (Object) EnumConverter.convert(newsFilter.getType(), CalendarType.class));

        int hashCode = getHashCode(sources);
        // The lookup, creation and send all happen under one lock, so requests for the same key
        // are handed to their sender one at a time in call order.
        synchronized (subscribeRequestSenders) {
            NewsSubscribeRequestSender sender = subscribeRequestSenders.get(hashCode);
            if (sender == null) {
                sender = new NewsSubscribeRequestSender(sources, this);
                subscribeRequestSenders.put(hashCode, sender);
            }
            sender.send(newsSubscribeRequest);
        }
    }

    /**
     * Only market filters whose time frame is not ONLINE fetch history. Bounds are passed in
     * seconds and results are capped at 200 items per request. The filter is also cast to
     * NewsFilter, so it must be one.
     */
    private void subscribeToHistoricalServer(INewsFilter newsFilter) {
        if (newsFilter != null && newsFilter instanceof MarketNewsFilter) {
            NewsFilter.TimeFrame timeFrame = (NewsFilter.TimeFrame) NewsFilter.class.cast(newsFilter).getTimeFrame();
            if (!ObjectUtils.isEqual(NewsFilter.TimeFrame.ONLINE, timeFrame)) {
                Set<String> selectedLanguages = MarketNewsFilter.class.cast(newsFilter).getSelectedLanguages();
                if (selectedLanguages == null) {
                    selectedLanguages = getDefaultLanguages();
                }
                long[] interval = getIntervalForHistory(newsFilter);
                HistoricalNewsRequestParameters parameters = new HistoricalNewsRequestParameters();
                parameters.withLanguages(selectedLanguages)
                    .withKeywords(newsFilter.getKeywords())
                    .withInterval(interval[0], interval[1])
                    .withCount(200);
                List<PlatformNewsMessageImpl> news = httpHistoricalNewsManager.requestHistoricalNews(parameters);
                if (!ObjectUtils.isNullOrEmpty(news)) {
                    news = filterHttpNews(newsFilter, news);
                    if (!ObjectUtils.isNullOrEmpty(news)) {
                        GreedContext.publishEvent(new FxSpiderNewsActionEvent(this, news));
                    }
                }
            }
        }
    }

    @Override
    public void setSelectedLanguages(MarketNewsFilter marketNewsFilter) {
        ClientSettingsStorage settingsStorage = (ClientSettingsStorage)GreedContext.get("settingsStorage");
        if (settingsStorage != null) {
            INewsFilter loadedFilter = settingsStorage.load(INewsFilter.NewsSource.FXSPIDER_NEWS);
            if (loadedFilter != null && loadedFilter instanceof MarketNewsFilter) {
                MarketNewsFilter loadedMarketNewsFilter = MarketNewsFilter.class.cast(loadedFilter);
                if (loadedMarketNewsFilter.getSelectedLanguages() != null) {
                    marketNewsFilter.setSelectedLanguages(loadedMarketNewsFilter.getSelectedLanguages());
                }
            }
        }
    }

    @Override
    public Set<String> getDefaultLanguages() {
        Set<String> languages = new HashSet<String>();
        String englishCode = LocalizationManager.Language.ENGLISH.locale.getLanguage();
        languages.add(englishCode);
        if (LocalizationManager.getLanguage() != LocalizationManager.Language.ENGLISH) {
            String currentLanguageCode = LocalizationManager.getLanguage().locale.getLanguage();
            languages.add(currentLanguageCode);
        }
        return languages;
    }

    @Override
    public void addSubscribeListener(Set<INewsFilter.NewsSource> sources, INewsSubscribeListener l) {
        Set<NewsSource> transportNewsSources = TransportHelper.toTransportSources(sources);
        synchronized (subscriptionListeners) {
            for (NewsSource newsSource : transportNewsSources) {
                List<WeakReference<INewsSubscribeListener>> listeners = subscriptionListeners.get(newsSource);
                if (listeners == null) {
                    listeners = new Vector<WeakReference<INewsSubscribeListener>>();
                    subscriptionListeners.put(newsSource, listeners);
                }
                listeners.add(new WeakReference<INewsSubscribeListener>(l));
            }
        }
    }

    @Override
    public void removeSubscribeListener(Set<INewsFilter.NewsSource> sources, INewsSubscribeListener l) {
        Set<NewsSource> transportNewsSources = TransportHelper.toTransportSources(sources);
        synchronized (subscriptionListeners) {
            for (NewsSource newsSource : transportNewsSources) {
                List<WeakReference<INewsSubscribeListener>> listeners = subscriptionListeners.get(newsSource);
                if (listeners != null) {
                    Iterator<WeakReference<INewsSubscribeListener>> it = listeners.iterator();
                    while (it.hasNext()) {
                        WeakReference<INewsSubscribeListener> ref = it.next();
                        if (ref.get() == null || ref.get().equals(l)) {
                            it.remove();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public List<INewsSubscribeListener> getSubscribeListeners(Set<INewsFilter.NewsSource> sources) {
        List<INewsSubscribeListener> result = new ArrayList<INewsSubscribeListener>();
        if (!ObjectUtils.isNullOrEmpty(sources)) {
            Set<NewsSource> transportSources = TransportHelper.toTransportSources(sources);
            for (NewsSource source : transportSources) {
                result.addAll(getSubscribeListeners(source));
            }
        }
        return result;
    }

    @Override
    public void handleNewsSubscribeRequest(NewsSubscribeRequest request) {
        TransportClient transport = ((GreedTransportClient)GreedContext.get("transportClient"))
                .getTransportClient();
        if (transport != null && transport.isOnline()) {
            LOGGER.info("Send to server : \n" + request);
            final RequestListenableFuture future = transport.sendRequestAsync(request);
            future.addListener(() -> {
                try {
                    ProtocolMessage response = future.get(NEWS_INTERVAL, TimeUnit.MILLISECONDS);
                    if (response instanceof NewsSubscribeResponse) {
                        NewsSubscribeResponse newsSubscribeResponse = NewsSubscribeResponse.class.cast(response);
                        Map<NewsSource, SubscribeRequestType> subscribeResult = newsSubscribeResponse.getSubscribeResult();
                        // The overall flag is the AND of every requested source's result. A source
                        // missing from the result map counts as not subscribed. For sources A and
                        // B, where A maps to SUBSCRIBE and B to UNSUBSCRIBE, A's listeners get
                        // true, B's get false, and the log says "unsubscribed from".
                        boolean subscribed = true;
                        for (NewsSource source : request.getSources()) {
                            SubscribeRequestType type = subscribeResult.get(source);
                            boolean newsSourceSubscribed = ObjectUtils.isEqual(type, SubscribeRequestType.SUBSCRIBE);
                            subscribed &= newsSourceSubscribed;
                            List<INewsSubscribeListener> listeners = getSubscribeListeners(source);
                            for (INewsSubscribeListener listener : listeners) {
                                listener.subscriptionChanged(newsSourceSubscribed);
                            }
                        }
                        String subscribedString = subscribed ? "subscribed to " : "unsubscribed from ";
                        String interval = subscribed ? " interval (UTC TimeZone): " : "";
                        if (subscribed) {
                            // A from of MIN_VALUE is the marker getIntervalForApi sets for
                            // FXSPIDER_NEWS requests, so such subscriptions are logged as online.
                            interval += (request.getFrom() == Long.MIN_VALUE)
                                    ? "online"
                                    : String.format("(from %s to %s)", DateUtils.format(request.getFrom()),
                                            DateUtils.format(request.getTo()));
                        }
                        LOGGER.info(
                                String.format(
                                        "Platform is %s %s; %s", subscribedString, request.getSources(), interval));
                    } else {
                        LOGGER.error("NewsSubscribeRequest asynch request failed. Response: {}", response);
                    }
                } catch (Exception e) {
                    LOGGER.error(e.getMessage(), e);
                    LOGGER.error("NewsContentRequest to server is timed out: {}", future.getRequestMessage());
                }
            }, MoreExecutors.newDirectExecutorService());
            // Bounds how long the caller waits. A timeout or failure is only logged, never
            // rethrown.
            try {
                future.get(NEWS_INTERVAL, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                LOGGER.error(e.getLocalizedMessage(), e);
            }
        } else {
            LOGGER.warn("Skip news (un)subscription. Client is not online");
        }
    }

    /**
     * With no keywords, the input list itself is returned and the only-hot flag is not applied.
     * Otherwise a message is kept if it passes the hot check and its header contains any keyword,
     * ignoring case. The break adds each message at most once.
     */
    private List<PlatformNewsMessageImpl> filterHttpNews(INewsFilter newsFilter, List<PlatformNewsMessageImpl> news) {
        List<PlatformNewsMessageImpl> filtered = new ArrayList<>();
        boolean isOnlyHot = newsFilter.isOnlyHot();
        Set<String> keywords = newsFilter.getKeywords();
        if (ObjectUtils.isNullOrEmpty(keywords)) {
            filtered = news;
        } else {
            for (PlatformNewsMessageImpl message : news) {
                if (isOnlyHot && !message.isHot()) {
                    continue;
                }
                for (String keyword : keywords) {
                    if (StringUtils.containsIgnoreCase(message.getHeader(), keyword)) {
                        filtered.add(message);
                        break;
                    }
                }
            }
        }
        return filtered;
    }

    /**
     * Returns a snapshot, so listener callbacks run outside the lock. Cleared references are
     * removed while copying.
     */
    private List<INewsSubscribeListener> getSubscribeListeners(NewsSource newsSource) {
        List<INewsSubscribeListener> result = new ArrayList<INewsSubscribeListener>();
        synchronized (subscriptionListeners) {
            List<WeakReference<INewsSubscribeListener>> listeners = subscriptionListeners.get(newsSource);
            if (listeners != null) {
                Iterator<WeakReference<INewsSubscribeListener>> it = listeners.iterator();
                while (it.hasNext()) {
                    WeakReference<INewsSubscribeListener> ref = it.next();
                    if (ref.get() == null) {
                        it.remove();
                    } else {
                        result.add(ref.get());
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void shutdown() {
        newsLanguagesManager.shutdown();
        synchronized (subscriptionListeners) {
            subscriptionListeners.clear();
        }
        synchronized (subscribeRequestSenders) {
            for (NewsSubscribeRequestSender sender : subscribeRequestSenders.values()) {
                sender.terminate();
            }
            subscribeRequestSenders.clear();
        }
        LOGGER.info("NewsSubscribeManager is shutdown");
    }

    /**
     * A null or empty source set only logs a warning. Otherwise the call blocks for up to
     * NEWS_INTERVAL inside handleNewsSubscribeRequest.
     */
    private void performUnsubscribe(Set<INewsFilter.NewsSource> newsSources) {
        if (ObjectUtils.isNullOrEmpty(newsSources)) {
            LOGGER.warn("NewsSource set is not specified, skip news unsubscription.");
            return;
        }
        Set<NewsSource> sources = TransportHelper.toTransportSources(newsSources);
        NewsSubscribeRequest newsUnsubscribeRequest = new NewsSubscribeRequest();
        newsUnsubscribeRequest.setRequestType(SubscribeRequestType.UNSUBSCRIBE);
        newsUnsubscribeRequest.setSources(sources);
        handleNewsSubscribeRequest(newsUnsubscribeRequest);
    }

    /**
     * Works on a copy so the caller's filter set is not modified. FXSPIDER_NEWS and
     * DALRALIX_WEBINAR are sent together whenever the other one's manager is already subscribed.
     * A request for one of them therefore also keeps the other in the same request.
     */
    private Set<NewsSource> getTransportNewsSources(Set<INewsFilter.NewsSource> filterNewsSources) {
        Set<INewsFilter.NewsSource> extendedFilterNewsSources = new HashSet<>(filterNewsSources);
        if (extendedFilterNewsSources.contains(INewsFilter.NewsSource.FXSPIDER_NEWS)
                && !extendedFilterNewsSources.contains(INewsFilter.NewsSource.DALRALIX_WEBINAR)
                && GreedContext.getWebinarManager().isSubscribed()) {
            extendedFilterNewsSources.add(INewsFilter.NewsSource.DALRALIX_WEBINAR);
        }
        if (extendedFilterNewsSources.contains(INewsFilter.NewsSource.DALRALIX_WEBINAR)
                && !extendedFilterNewsSources.contains(INewsFilter.NewsSource.FXSPIDER_NEWS)
                && GreedContext.getFxspiderNewsManager().isSubscribed()) {
            extendedFilterNewsSources.add(INewsFilter.NewsSource.FXSPIDER_NEWS);
        }
        // At most one of the two additions can fire, because the first one makes the second
        // condition false.
        Set<NewsSource> sources = TransportHelper.toTransportSources(extendedFilterNewsSources);
        return sources;
    }

    /**
     * Missing dates become MIN_VALUE. For day-based time frames, each bound is shifted by the
     * platform zone offset at that instant. For example, with a +2h offset, a from of
     * 1,000,000,000 ms becomes 992,800,000 ms. The filter must be a NewsFilter with a non-null
     * time frame.
     */
    private long[] getInterval(INewsFilter newsFilter) {
        long[] result = new long[2];
        long from = newsFilter.getFrom() == null ? Long.MIN_VALUE : newsFilter.getFrom().getTime();
        long to = newsFilter.getTo() == null ? Long.MIN_VALUE : newsFilter.getTo().getTime();
        NewsFilter.ITimeFrame timeFrame = NewsFilter.class.cast(newsFilter).getTimeFrame();
        if (ObjectUtils.isEqual(TimeUnit.DAYS, timeFrame.getTimeUnit())) {
            TimeZone platformTimeZone = PlatformTimeZoneManager.getTimeZone().getTimeZone();
            long fromOffset = platformTimeZone.getOffset(from);
            long toOffset = platformTimeZone.getOffset(to);
            from -= fromOffset;
            to -= toOffset;
        }
        result[0] = from;
        result[1] = to;
        return result;
    }

    /**
     * FXSPIDER_NEWS forces the MIN_VALUE pair regardless of the filter dates. Other sources use
     * the computed interval.
     */
    private long[] getIntervalForApi(INewsFilter newsFilter) {
        long[] result = new long[2];
        Set<INewsFilter.NewsSource> filterNewsSources = newsFilter.getNewsSources();
        if (filterNewsSources.contains(INewsFilter.NewsSource.FXSPIDER_NEWS)) {
            result[0] = Long.MIN_VALUE;
            result[1] = Long.MIN_VALUE;
        } else {
            result = getInterval(newsFilter);
        }
        return result;
    }

    /**
     * Converts both bounds to whole seconds for the HTTP query, truncating: 1,500,999 ms becomes
     * 1,500 s.
     */
    private long[] getIntervalForHistory(INewsFilter newsFilter) {
        long[] result = getInterval(newsFilter);
        long from = TimeUnit.MILLISECONDS.toSeconds(result[0]);
        long to = TimeUnit.MILLISECONDS.toSeconds(result[1]);
        result[0] = from;
        result[1] = to;
        return result;
    }

    /**
     * Fills the request with the hot flag and keywords. Only market filters get languages, copied
     * into a new set so the request does not share the filter's set.
     */
    private void prepareFxNewsFilter(INewsFilter newsFilter, FxNewsFilter fxNewsFilter) {
        fxNewsFilter.setHot(newsFilter.isOnlyHot());
        fxNewsFilter.setKeywords(newsFilter.getKeywords());
        if (newsFilter instanceof MarketNewsFilter) {
            Set<String> selectedLanguages = MarketNewsFilter.class.cast(newsFilter).getSelectedLanguages();
            if (selectedLanguages == null) {
                selectedLanguages = getDefaultLanguages();
            }
            fxNewsFilter.setLanguages(new HashSet<String>(selectedLanguages));
        }
    }

    /**
     * Any set containing DJ_LIVE_CALENDAR maps to that source's key, and every other set shares
     * the FXSPIDER_NEWS key.
     */
    private int getHashCode(Set<NewsSource> sources) {
        NewsSource source = NewsSource.FXSPIDER_NEWS;
        if (sources.contains(NewsSource.DJ_LIVE_CALENDAR)) {
            source = NewsSource.DJ_LIVE_CALENDAR;
        }
        return source.hashCode();
    }

}
