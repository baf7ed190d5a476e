/*
 * Turns one incoming news story message into UI events, chosen by its news source, and then passes
 * the same message on to the strategy runtime. Calendar stories with calendar content become
 * calendar events. FXSpider stories, and webinar stories on the Dalralix platform only, become
 * text-news events after the full-story link in their text is rewritten. Such stories can also
 * trigger a webinar notification when their event lies in the future. Any exception during
 * dispatch is logged and does not stop the hand-off to strategies.
 */
package com.dalralix.dds2.greed.actions.news;

import com.dalralix.api.impl.connect.PlatformCalendarMessageImpl;
import com.dalralix.api.impl.connect.PlatformNewsMessageImpl;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.actions.news.calendar.CalendarActionEvent;
import com.dalralix.dds2.greed.actions.news.fxspider.FxSpiderNewsActionEvent;
import com.dalralix.dds2.greed.actions.news.webinar.ShowWebinarNotificationActionEvent;
import com.dalralix.dds2.greed.agent.JFRunnables;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds3.transport.msg.news.CalendarEvent;
import com.dalralix.dds3.transport.msg.news.NewsContent;
import com.dalralix.dds3.transport.msg.news.NewsSource;
import com.dalralix.dds3.transport.msg.news.NewsStoryDetails;
import com.dalralix.dds3.transport.msg.news.NewsStoryMessage;
import com.dalralix.dds3.transport.msg.news.TextNews;
import com.dalralix.dds4.transport.msg.types.GeoRegion;
import com.dalralix.dds4.transport.msg.types.MarketSector;
import com.dalralix.dds4.transport.msg.types.StockIndex;

import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessNewsStoryMessageActionEvent extends AppActionEvent {

    private static final long serialVersionUID = -8542098264799097899L;
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessNewsStoryMessageActionEvent.class);

    /**
     * The message is read in doAction, and its text content may be rewritten in place before it
     * goes to strategies.
     */
    private final NewsStoryMessage newsStoryMessage;

    public ProcessNewsStoryMessageActionEvent(Object source, NewsStoryMessage newsStoryMessage) {
        super(source, false, false);
        this.newsStoryMessage = newsStoryMessage;
    }

    @Override
    public void doAction() {
        try {
            NewsContent content = newsStoryMessage.getContent();
            String copyright = newsStoryMessage.getCopyright();
            Set<String> currencies = newsStoryMessage.getCurrencies();
            Set<GeoRegion> geoRegions = newsStoryMessage.getGeoRegions();
            String header = newsStoryMessage.getHeader();
            if (!ObjectUtils.isNullOrEmpty(header)) {
                // The header is trimmed and HTML entities are decoded only when it is non-empty. A
                // null or empty header is passed on unchanged.
                header = StringEscapeUtils.unescapeHtml4(header.trim());
            }
            Set<MarketSector> marketSectors = newsStoryMessage.getMarketSectors();
            Set<StockIndex> stockIndicies = newsStoryMessage.getIndicies();
            String newsId = newsStoryMessage.getNewsId();
            long publishTime = newsStoryMessage.getPublishDate();
            NewsSource source = newsStoryMessage.getNewsSource();
            boolean endOfStory = newsStoryMessage.isEndOfStory();
            boolean isHot = newsStoryMessage.isHot();
            // Both the source and the content type must match. A calendar-source story with any
            // other content falls through to the unsupported-source warning.
            if (source == NewsSource.DJ_LIVE_CALENDAR && content instanceof CalendarEvent) {
                CalendarEvent calendarEvent = (CalendarEvent) content;
                GreedContext.publishEvent(new CalendarActionEvent(this, 
                    new PlatformCalendarMessageImpl(calendarEvent, copyright, header, newsId, publishTime, 
                            endOfStory, isHot, currencies, geoRegions, marketSectors, stockIndicies)));
            } else if (source == NewsSource.FXSPIDER_NEWS || source == NewsSource.DALRALIX_WEBINAR) {
                // webinars are processed only on the Dalralix platform
                if (source == NewsSource.FXSPIDER_NEWS || GreedContext.isDalralixPlatform()) {
                    TextNews plainContent = null;
                    // Null content still produces a text-news event, with null text. Content of
                    // any other type skips the event but still reaches the webinar check below.
                    if (content == null || content instanceof TextNews) {
                        plainContent = (TextNews) content;
                        prepareTextNewsContent(plainContent);
                        String text = null;
                        if (plainContent != null) {
                            text = plainContent.getText();
                        }
                        GreedContext.publishEvent(new FxSpiderNewsActionEvent(this, new PlatformNewsMessageImpl(text,
                                copyright, header, newsId, publishTime, endOfStory, isHot, currencies, geoRegions,
                                marketSectors, stockIndicies, source)));
                    }
                    NewsStoryDetails details = newsStoryMessage.getDetails();
                    if (details != null && details.getEventTime() != null) {
                        // A notification is shown only for a future event time and only when no
                        // TextNews content was found, so stories with text never trigger it.
                        if (details.getEventTime() > System.currentTimeMillis() && plainContent == null) {
                            GreedContext.publishEvent(new ShowWebinarNotificationActionEvent(this, newsStoryMessage));
                        }
                    }
                }
            } else {
                LOGGER.warn("Unsupported news source : {}", source + "; header: " + header);
            }
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
        // This runs outside the try block, so strategies get the message even when building the UI
        // events threw.
        if (CommonContext.isStrategyAllowed()) {
            JFRunnables.get().processMessage(newsStoryMessage);
        }
    }
    
    /**
     * Does nothing for null or empty text. Otherwise it rewrites the text through
     * NewsStoryMessageUtils, using the URL chosen for the platform, and sets the result back on
     * the same content object.
     */
    private void prepareTextNewsContent(TextNews textNewsContent) {
        if (textNewsContent != null) {
            String newsContent = textNewsContent.getText();
            if (!ObjectUtils.isNullOrEmpty(newsContent)) {
                // The full-story link points to the Dalralix story on the Dalralix platform and
                // to the original story elsewhere.
                String fullStoryReplacement = GreedContext.isDalralixPlatform() ? newsStoryMessage
                        .getDalralixStoryUrl() : newsStoryMessage.getOriginalStoryUrl();
                newsContent = NewsStoryMessageUtils.prepareTextNews(newsContent, fullStoryReplacement);
                textNewsContent.setText(newsContent);
            }
        }
    }
}
