// Stand-in for the news, economic calendar, webinar and news history servers: makes stories, events and pages from what is asked.
package stubs;

import com.dalralix.dds3.transport.msg.news.CalendarEvent;
import com.dalralix.dds3.transport.msg.news.CalendarType;
import com.dalralix.dds3.transport.msg.news.NewsContentRequest;
import com.dalralix.dds3.transport.msg.news.NewsLanguage;
import com.dalralix.dds3.transport.msg.news.NewsLanguagesRequestMessage;
import com.dalralix.dds3.transport.msg.news.NewsLanguagesResponseMessage;
import com.dalralix.dds3.transport.msg.news.NewsSource;
import com.dalralix.dds3.transport.msg.news.NewsStoryDetails;
import com.dalralix.dds3.transport.msg.news.NewsStoryMessage;
import com.dalralix.dds3.transport.msg.news.NewsSubscribeRequest;
import com.dalralix.dds3.transport.msg.news.NewsSubscribeResponse;
import com.dalralix.dds3.transport.msg.news.SubscribeRequestType;
import com.dalralix.dds3.transport.msg.news.TextNews;
import com.dalralix.dds4.transport.msg.types.EventCategory;
import com.dalralix.dds4.transport.msg.types.GeoRegion;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stories form one world: each language has a story every STORY_PERIOD, whose id is its publish time (13 digits)
 * and the language's index (2 digits), so ids sort by time. What a story says is made from its time, its language and
 * the keywords asked for. The calendar has an event every CALENDAR_PERIOD of the asked days, of the asked type,
 * countries and categories; a webinar starts every WEBINAR_PERIOD. Subscriptions are answered over the transport
 * (SimTransport pushes), history and pages over HTTP on this machine, whose address goes to the system property
 * "news.history.url".
 */
public final class SimNews {

    public static final String HISTORY_URL_PROPERTY = "news.history.url";
    static final long STORY_PERIOD = TimeUnit.SECONDS.toMillis(20);
    static final long CALENDAR_PERIOD = TimeUnit.MINUTES.toMillis(90);
    static final long WEBINAR_PERIOD = TimeUnit.MINUTES.toMillis(30);
    /** Languages in which stories are written: codes of Java's locales. */
    private static final List<String> LANGUAGES = Arrays.asList("en", "de", "fr", "es", "it", "ru", "ja", "zh", "ar", "pt");
    private static final int LATEST_ON_SUBSCRIBE = 10;

    private static final Map<NewsSource, NewsSubscribeRequest> SUBSCRIPTIONS = new EnumMap<>(NewsSource.class);
    private static ScheduledExecutorService timer;
    private static HttpServer http;
    private static String url;
    private static long lastStoryTime;
    private static long lastWebinarTime;

    private SimNews() {
    }

    public static synchronized void install() {
        if (timer != null) {
            return;
        }
        SimRequests.register(NewsLanguagesRequestMessage.class, request -> languages());
        SimRequests.register(NewsSubscribeRequest.class, request -> subscribe((NewsSubscribeRequest) request));
        SimRequests.register(NewsContentRequest.class, request -> content((NewsContentRequest) request));
        try {
            // History and story pages are answered by an HTTP server on this machine, on a free
            // local port. Its address reaches the platform only through the news.history.url
            // system property set below, so that property must be set before the platform reads
            // it.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", SimNews::handle);
            http.start();
            url = "http://127.0.0.1:" + http.getAddress().getPort();
            System.setProperty(HISTORY_URL_PROPERTY, url + "/news");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "News server");
            thread.setDaemon(true);
            return thread;
        });
        timer.scheduleWithFixedDelay(SimNews::tick, 1, 1, TimeUnit.SECONDS);
    }

    // ---- transport answers

    private static NewsLanguagesResponseMessage languages() {
        Set<NewsLanguage> languages = new LinkedHashSet<>();
        for (String code : LANGUAGES) {
            languages.add(language(code));
        }
        NewsLanguagesResponseMessage response = new NewsLanguagesResponseMessage();
        response.setLanguages(languages);
        response.setDefaultLanguage(language(LANGUAGES.get(0)));
        return response;
    }

    private static NewsLanguage language(String code) {
        Locale locale = new Locale(code);
        NewsLanguage language = new NewsLanguage();
        language.setCode(code);
        language.setName(locale.getDisplayLanguage(Locale.ENGLISH));
        language.setNationalName(locale.getDisplayLanguage(locale));
        return language;
    }

    /** Each source of the request is (un)subscribed; what a new subscription shows first follows the answer. */
    static NewsSubscribeResponse subscribe(NewsSubscribeRequest request) {
        Map<NewsSource, SubscribeRequestType> result = new EnumMap<>(NewsSource.class);
        long now = System.currentTimeMillis();
        synchronized (SUBSCRIPTIONS) {
            for (NewsSource source : request.getSources()) {
                result.put(source, request.getRequestType());
                if (request.getRequestType() == SubscribeRequestType.UNSUBSCRIBE) {
                    SUBSCRIPTIONS.remove(source);
                } else {
                    SUBSCRIPTIONS.put(source, request);
                }
            }
        }
        if (request.getRequestType() == SubscribeRequestType.SUBSCRIBE) {
            for (NewsSource source : request.getSources()) {
                if (source == NewsSource.FXSPIDER_NEWS) {
                    List<NewsStoryMessage> latest = stories(request.getLanguages(), request.getKeywords(), Long.MIN_VALUE, now,
                            LATEST_ON_SUBSCRIBE);
                    Collections.reverse(latest);
                    pushLater(latest);
                } else if (source == NewsSource.DJ_LIVE_CALENDAR) {
                    pushLater(calendar(request, now));
                } else if (source == NewsSource.DALRALIX_WEBINAR) {
                    pushLater(Collections.singletonList(webinar(nextWebinarTime(now))));
                }
            }
        }
        NewsSubscribeResponse response = new NewsSubscribeResponse();
        response.setSubscribeResult(result);
        return response;
    }

    /** The story with its text; it is also pushed, the way the platform fills its story panel. */
    static NewsStoryMessage content(NewsContentRequest request) {
        NewsStoryMessage story = story(request.getId(), keywordsOfSubscription(), true);
        if (story != null) {
            pushLater(Collections.singletonList(story));
        }
        return story;
    }

    private static Set<String> keywordsOfSubscription() {
        synchronized (SUBSCRIPTIONS) {
            NewsSubscribeRequest request = SUBSCRIPTIONS.get(NewsSource.FXSPIDER_NEWS);
            return request == null ? null : request.getKeywords();
        }
    }

    private static void pushLater(final List<NewsStoryMessage> messages) {
        timer.schedule(() -> {
            for (NewsStoryMessage message : messages) {
                SimTransport.pushToAll(message);
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    /** New stories of the subscribed languages as their time comes, and the next webinar when one starts. */
    private static void tick() {
        long now = System.currentTimeMillis();
        NewsSubscribeRequest news;
        NewsSubscribeRequest webinars;
        synchronized (SUBSCRIPTIONS) {
            news = SUBSCRIPTIONS.get(NewsSource.FXSPIDER_NEWS);
            webinars = SUBSCRIPTIONS.get(NewsSource.DALRALIX_WEBINAR);
        }
        long since = lastStoryTime == 0 ? now : lastStoryTime;
        lastStoryTime = now;
        if (news != null) {
            List<NewsStoryMessage> fresh = stories(news.getLanguages(), news.getKeywords(), since + 1, now, Integer.MAX_VALUE);
            Collections.reverse(fresh);
            for (NewsStoryMessage story : fresh) {
                SimTransport.pushToAll(story);
            }
        }
        long webinarTime = now - now % WEBINAR_PERIOD;
        if (webinars != null && lastWebinarTime != 0 && webinarTime > lastWebinarTime) {
            SimTransport.pushToAll(webinar(nextWebinarTime(now)));
        }
        lastWebinarTime = webinarTime;
    }

    // ---- stories

    /**
     * The stories of the languages published in [from, to] (Long.MIN_VALUE: no start), newest first, at most count;
     * an unknown or empty language set means the first language.
     */
    static List<NewsStoryMessage> stories(Set<String> languages, Set<String> keywords, long from, long to, int count) {
        List<Integer> indices = new ArrayList<>();
        if (languages != null) {
            for (String language : languages) {
                if (LANGUAGES.contains(language)) {
                    indices.add(LANGUAGES.indexOf(language));
                }
            }
        }
        if (indices.isEmpty()) {
            indices.add(0);
        }
        Collections.sort(indices, Collections.reverseOrder());
        List<NewsStoryMessage> result = new ArrayList<>();
        long slot = to - Math.floorMod(to, STORY_PERIOD);
        long oldest = from == Long.MIN_VALUE ? to - TimeUnit.DAYS.toMillis(30) : from;
        while (result.size() < count && slot + LANGUAGES.size() * 1000L >= oldest) {
            for (int index : indices) {
                long time = slot + index * 1000L;
                if (time <= to && time >= oldest && result.size() < count) {
                    result.add(story(id(time, index), keywords, false));
                }
            }
            slot -= STORY_PERIOD;
        }
        return result;
    }

    private static String id(long time, int languageIndex) {
        return String.format("%013d%02d", time, languageIndex);
    }

    /** The story of the id; with text when asked. Null for an id that is no story. */
    static NewsStoryMessage story(String id, Set<String> keywords, boolean withText) {
        if (id == null || !id.matches("\\d{15}")) {
            return null;
        }
        long time = Long.parseLong(id.substring(0, 13));
        int languageIndex = Integer.parseInt(id.substring(13));
        if (languageIndex >= LANGUAGES.size()) {
            return null;
        }
        // The story is invented from a Random seeded with its time and language index, so one id
        // always gives the same currency, region, category, move and hot flag, while the keyword
        // appended to the header is chosen from the keywords that are passed in. Real news servers
        // send stories written by their sources, which are not derived from the id.
        Random random = new Random(time * 31 + languageIndex);
        GeoRegion region = GeoRegion.values()[random.nextInt(GeoRegion.values().length)];
        String currency = currency(region);
        EventCategory category = EventCategory.values()[random.nextInt(EventCategory.values().length)];
        boolean up = random.nextBoolean();
        double percent = (random.nextInt(190) + 10) / 100.0;
        StringBuilder header = new StringBuilder(String.format(Locale.ENGLISH, "%s %s %.2f%% after %s %s data", currency,
                up ? "rises" : "falls", percent, region.name(), name(category)));
        List<String> words = keywords == null ? Collections.<String>emptyList() : new ArrayList<>(new TreeSet<>(keywords));
        words.removeIf(String::isEmpty);
        if (!words.isEmpty()) {
            header.append(" - ").append(words.get(Math.floorMod((int) (time / STORY_PERIOD), words.size())));
        }
        if (languageIndex > 0) {
            header.insert(0, "[" + LANGUAGES.get(languageIndex) + "] ");
        }
        NewsStoryMessage story = new NewsStoryMessage();
        story.setNewsId(id);
        story.setNewsSource(NewsSource.FXSPIDER_NEWS);
        story.setHeader(header.toString());
        story.setPublishDate(time);
        story.setHot(random.nextInt(5) == 0);
        story.setEndOfStory(true);
        story.setCurrencies(new HashSet<>(Collections.singleton(currency)));
        story.setGeoRegions(new HashSet<>(Collections.singleton(region)));
        story.setCopyright("(c) " + new java.text.SimpleDateFormat("yyyy").format(time) + " news simulation");
        String storyUrl = url + "/story?id=" + id;
        story.setDalralixStoryUrl(storyUrl);
        story.setOriginalStoryUrl(storyUrl);
        if (withText) {
            TextNews text = new TextNews();
            text.setText(String.format(Locale.ENGLISH, "%s [b]%s[/b] %.2f%% on the day at %tR UTC, as %s %s figures came in %s "
                    + "the forecast.\n[url=[FULLSTORYURL]%s[/FULLSTORYURL]]Full story[/url]", currency,
                    up ? "gained" : "lost", percent, utc(time), region.name(), name(category).toLowerCase(Locale.ENGLISH),
                    up ? "above" : "below", storyUrl));
            story.setContent(text);
        }
        return story;
    }

    private static String currency(GeoRegion region) {
        if (region == GeoRegion.EUROZONE) {
            return "EUR";
        }
        return Currency.getInstance(new Locale("", region.name())).getCurrencyCode();
    }

    private static String name(Enum<?> constant) {
        String name = constant.name().replace('_', ' ').toLowerCase(Locale.ENGLISH);
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static java.util.Calendar utc(long time) {
        java.util.Calendar calendar = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(time);
        return calendar;
    }

    // ---- calendar

    /**
     * The events of the asked days (Long.MIN_VALUE: today, UTC), of the asked type, countries and categories, each
     * named with one of the keywords when some are asked; a last message closes the load.
     */
    static List<NewsStoryMessage> calendar(NewsSubscribeRequest request, long now) {
        long day = TimeUnit.DAYS.toMillis(1);
        long from = request.getFrom() == Long.MIN_VALUE ? now - Math.floorMod(now, day) : request.getFrom();
        long to = request.getTo() == Long.MIN_VALUE || request.getTo() < from ? from + day - 1 : request.getTo();
        List<GeoRegion> regions = request.getGeoRegions() == null || request.getGeoRegions().isEmpty()
                ? Arrays.asList(GeoRegion.values()) : new ArrayList<>(new TreeSet<>(request.getGeoRegions()));
        List<EventCategory> categories = request.getEventCategories() == null || request.getEventCategories().isEmpty()
                ? Arrays.asList(EventCategory.values()) : new ArrayList<>(new TreeSet<>(request.getEventCategories()));
        List<String> words = request.getKeywords() == null ? Collections.<String>emptyList()
                : new ArrayList<>(new TreeSet<>(request.getKeywords()));
        words.removeIf(String::isEmpty);
        List<NewsStoryMessage> result = new ArrayList<>();
        long first = from - Math.floorMod(from, CALENDAR_PERIOD) + CALENDAR_PERIOD / 3;
        for (long time = first; time <= to; time += CALENDAR_PERIOD) {
            if (time < from) {
                continue;
            }
            // The event's region, category, type and figures come from a Random seeded with the
            // event time, so each slot repeats the same invented values. The actual figure is
            // filled in only once the event time is not after now.
            Random random = new Random(time);
            GeoRegion region = regions.get(random.nextInt(regions.size()));
            EventCategory category = categories.get(random.nextInt(categories.size()));
            CalendarType type = request.getCalendarType() != null ? request.getCalendarType()
                    : CalendarType.values()[random.nextInt(CalendarType.values().length)];
            String header = region.name() + " " + name(category) + (words.isEmpty() ? ""
                    : " - " + words.get(Math.floorMod((int) (time / CALENDAR_PERIOD), words.size())));
            CalendarEvent event = new CalendarEvent();
            event.setCalendarType(type);
            event.setCountry(region.name());
            event.setEventTime(time);
            String id = "C" + time + region.name();
            event.setEventUrl(url + "/calendar?id=" + id);
            List<CalendarEvent.Detail> details = new ArrayList<>();
            String[] measures = {"m/m", "y/y", "index"};
            for (int i = 0; i <= random.nextInt(measures.length); i++) {
                double previous = Math.round((random.nextGaussian() * 2) * 10) / 10.0;
                double expected = Math.round((previous + random.nextGaussian()) * 10) / 10.0;
                double actual = Math.round((expected + random.nextGaussian()) * 10) / 10.0;
                details.add(new CalendarEvent.Detail(name(category) + " " + measures[i], time <= now ? actual + "%" : "",
                        expected + "%", previous + "%"));
            }
            event.setDetails(details);
            NewsStoryMessage story = new NewsStoryMessage();
            story.setNewsSource(NewsSource.DJ_LIVE_CALENDAR);
            story.setNewsId(id);
            story.setHeader(header);
            story.setPublishDate(time);
            story.setContent(event);
            story.setGeoRegions(new HashSet<>(Collections.singleton(region)));
            story.setCurrencies(new HashSet<>(Collections.singleton(currency(region))));
            result.add(story);
        }
        NewsStoryMessage end = new NewsStoryMessage();
        end.setNewsSource(NewsSource.DJ_LIVE_CALENDAR);
        end.setNewsId("C" + now);
        end.setPublishDate(now);
        end.setContent(new CalendarEvent());
        end.setEndOfStory(true);
        result.add(end);
        return result;
    }

    // ---- webinars

    private static long nextWebinarTime(long now) {
        return now - Math.floorMod(now, WEBINAR_PERIOD) + WEBINAR_PERIOD;
    }

    /** The notice of the webinar that starts at the time; its topic follows from the time. */
    static NewsStoryMessage webinar(long time) {
        Random random = new Random(time);
        String topic = name(EventCategory.values()[random.nextInt(EventCategory.values().length)]) + " and "
                + currency(GeoRegion.values()[random.nextInt(GeoRegion.values().length)]);
        NewsStoryDetails details = new NewsStoryDetails();
        details.setTitle("Webinar: " + topic);
        details.setEventTime(time);
        details.setTimePrefix("starts in");
        details.setLinkLive("[HREF=" + url + "/webinar?time=" + time + "]Join the webinar[/HREF]");
        NewsStoryMessage story = new NewsStoryMessage();
        story.setNewsSource(NewsSource.DALRALIX_WEBINAR);
        story.setNewsId("W" + time);
        story.setHeader("Webinar: " + topic);
        story.setPublishDate(System.currentTimeMillis());
        story.setDetails(details);
        return story;
    }

    // ---- HTTP: history and pages

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String type = "application/json";
        String body;
        if (path.equals("/news")) {
            body = history(query).toString();
        } else if (path.equals("/news/content")) {
            NewsStoryMessage story = story(query.get("newsId"), split(query.get("keywords")), true);
            body = story == null ? "{}" : json(story).toString();
        } else {
            type = "text/html";
            NewsStoryMessage story = story(query.get("id"), null, true);
            body = "<html><body><h3>" + path.substring(1) + "</h3><p>"
                    + (story == null ? escape(String.valueOf(query)) : escape(((TextNews) story.getContent()).getText()))
                    + "</p></body></html>";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Stories of the languages and keywords, newest first: older than lastKnownNewsId when given, else within from
     * and to (seconds; a bound of 0 or less is open), at most count.
     */
    private static JSONArray history(Map<String, String> query) {
        Set<String> languages = split(query.get("languages"));
        Set<String> keywords = split(query.get("keywords"));
        int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : 20;
        long from = query.containsKey("from") ? Long.parseLong(query.get("from")) * 1000 : 0;
        long to = query.containsKey("to") ? Long.parseLong(query.get("to")) * 1000 : 0;
        String lastKnownNewsId = query.get("lastKnownNewsId");
        if (lastKnownNewsId != null && lastKnownNewsId.matches("\\d{15}")) {
            to = Long.parseLong(lastKnownNewsId.substring(0, 13)) - 1;
            from = 0;
        }
        long now = System.currentTimeMillis();
        List<NewsStoryMessage> stories = stories(languages, keywords, from <= 0 ? Long.MIN_VALUE : from,
                to <= 0 || to > now ? now : to, count);
        JSONArray result = new JSONArray();
        for (NewsStoryMessage story : stories) {
            result.put(json(story));
        }
        return result;
    }

    private static JSONObject json(NewsStoryMessage story) {
        JSONObject json = new JSONObject();
        json.put("id", story.getNewsId());
        json.put("header", story.getHeader());
        json.put("publishDate", story.getPublishDate());
        json.put("hot", story.isHot());
        json.put("copyright", story.getCopyright());
        json.put("storyUrl", story.getOriginalStoryUrl());
        if (story.getContent() instanceof TextNews) {
            json.put("text", ((TextNews) story.getContent()).getText());
        }
        return json;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int at = pair.indexOf('=');
                if (at > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static Set<String> split(String value) {
        Set<String> result = new LinkedHashSet<>();
        if (value != null) {
            for (String part : value.split(",")) {
                if (!part.trim().isEmpty()) {
                    result.add(part.trim());
                }
            }
        }
        return result;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }
}
