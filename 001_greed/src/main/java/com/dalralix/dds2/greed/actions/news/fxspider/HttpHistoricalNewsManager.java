/*
 * Builds a query string from the request parameters, fetches the body with one blocking GET and
 * maps the JSON stories to platform news messages of the market news source. Both requests share
 * append, get and toMessage. get returns null when the address is missing or the I/O fails, and
 * the callers turn that into an empty list or null.
 */
package com.dalralix.dds2.greed.actions.news.fxspider;

import com.dalralix.api.impl.connect.PlatformNewsMessageImpl;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.news.HistoricalNewsRequestParameters;
import com.dalralix.dds2.greed.actions.news.NewsStoryMessageUtils;
import com.dalralix.dds3.transport.msg.news.NewsSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the news history server over HTTP: GET {news.history.url}?languages&keywords&lastKnownNewsId&count&from&to
 * gives a JSON array of stories, GET {news.history.url}/content?newsId&languages one story with its text. The
 * address is the platform property "news.history.url", else the system property of that name.
 */
public class HttpHistoricalNewsManager implements IHttpHistoricalNewsManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(HttpHistoricalNewsManager.class);
    static final String HISTORY_URL = "news.history.url";
    /**
     * Used for both the connect and the read timeout, so a silent server holds the calling thread
     * for seconds in each phase.
     */
    private static final int TIMEOUT_MILLIS = 5000;

    @Override
    public List<PlatformNewsMessageImpl> requestHistoricalNews(HistoricalNewsRequestParameters parameters) {
        List<PlatformNewsMessageImpl> result = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        append(query, "languages", parameters.getLanguages());
        append(query, "keywords", parameters.getKeywords());
        append(query, "lastKnownNewsId", parameters.getLastKnownNewsId());
        append(query, "count", String.valueOf(parameters.getCount()));
        // from and to go out only when there is no last known id. With an id, the query carries
        // that id and count besides languages and keywords.
        if (parameters.getLastKnownNewsId() == null) {
            append(query, "from", String.valueOf(parameters.getFrom()));
            append(query, "to", String.valueOf(parameters.getTo()));
        }
        String body = get("", query);
        if (body != null) {
            // A body that is not a JSON array throws JSONException, which is not caught here and
            // reaches the caller.
            JSONArray stories = new JSONArray(body);
            for (int i = 0; i < stories.length(); i++) {
                result.add(toMessage(stories.getJSONObject(i)));
            }
        }
        return result;
    }

    @Override
    public PlatformNewsMessageImpl requestHistoricalNewsContent(HistoricalNewsRequestParameters parameters) {
        StringBuilder query = new StringBuilder();
        append(query, "newsId", parameters.getNewsId());
        append(query, "languages", parameters.getLanguages());
        String body = get("/content", query);
        if (body == null) {
            return null;
        }
        JSONObject story = new JSONObject(body);
        // An object without id counts as no story and gives null.
        return story.has("id") ? toMessage(story) : null;
    }

    private static PlatformNewsMessageImpl toMessage(JSONObject story) {
        // optString with a null default leaves absent fields null. id and publishDate are read
        // with getString and getLong, which throw JSONException when missing.
        String text = story.optString("text", null);
        if (text != null) {
            // The text is prepared only when present, and storyUrl may be null.
            text = NewsStoryMessageUtils.prepareTextNews(text, story.optString("storyUrl", null));
        }
        return new PlatformNewsMessageImpl(text, story.optString("copyright", null), story.optString("header", null),
                story.getString("id"), story.getLong("publishDate"), true, story.optBoolean("hot"), null, null, null, null,
                NewsSource.FXSPIDER_NEWS);
    }

    private static void append(StringBuilder query, String name, Object value) {
        if (value instanceof Collection) {
            // A collection is joined with commas before encoding, so languages [EN, DE] becomes
            // ?languages=EN%2CDE. An empty collection gives languages= with no value.
            value = String.join(",", ((Collection<?>) value).stream().map(String::valueOf).toArray(String[]::new));
        }
        // A null value leaves the parameter out. The first parameter starts with ? and later ones
        // with &.
        if (value != null) {
            query.append(query.length() == 0 ? "?" : "&").append(name).append('=')
                    .append(URLEncoder.encode(value.toString(), StandardCharsets.UTF_8));
        }
    }

    /** The answer's body, or null when there is no address or the server fails. */
    private static String get(String path, StringBuilder query) {
        // The platform property wins over the system property of the same name.
        String baseUrl = GreedContext.getStringProperty(HISTORY_URL);
        if (baseUrl == null) {
            baseUrl = System.getProperty(HISTORY_URL);
        }
        if (baseUrl == null) {
            LOGGER.warn("No address of the news history server");
            return null;
        }
        try {
            // The query is appended as built, so for a base B the content request reads
            // B/content?newsId=42&languages=EN.
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path + query).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Accept", "application/json");
            // An error status makes getInputStream throw an IOException, so that case also ends as
            // null.
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            LOGGER.error("News history request failed: " + path + query, e);
            return null;
        }
    }
}
