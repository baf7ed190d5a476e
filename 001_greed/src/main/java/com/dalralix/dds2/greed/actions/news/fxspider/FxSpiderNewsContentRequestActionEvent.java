/*
 * Fetches the body of one news message. Messages published a day or more ago go straight to the
 * historical path of the news manager. Newer ones send a NewsContentRequest over the transport
 * client. They fall back to the historical path when the client is absent or offline, the response
 * is not a story with non-empty text, or waiting for the response fails.
 */
package com.dalralix.dds2.greed.actions.news.fxspider;

import com.dalralix.api.INewsMessage;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.connection.GreedTransportClient;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds3.transport.msg.news.NewsContent;
import com.dalralix.dds3.transport.msg.news.NewsContentRequest;
import com.dalralix.dds3.transport.msg.news.NewsSource;
import com.dalralix.dds3.transport.msg.news.NewsStoryMessage;
import com.dalralix.dds3.transport.msg.news.TextNews;
import com.dalralix.dds4.transport.RequestListenableFuture;
import com.dalralix.dds4.transport.client.netty.TransportClient;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FxSpiderNewsContentRequestActionEvent extends AppActionEvent {
    private static final Logger LOGGER = LoggerFactory.getLogger(FxSpiderNewsContentRequestActionEvent.class);

    /**
     * One day in milliseconds (86,400,000); a message whose publish date is at least this far in
     * the past counts as historical.
     */
    private static final long API_REQUEST_THRESHOLD = TimeUnit.DAYS.toMillis(1);
    /**
     * Bound for future.get inside the listener; the listener runs once the future is done, so the
     * wait is normally short.
     */
    private static final long RESPONSE_TIMEOUT_SEC = 3;
    private final INewsMessage newsMessage;

    public FxSpiderNewsContentRequestActionEvent(Object source, INewsMessage newsMessage) {
        super(source, false, false);
        this.newsMessage = newsMessage;
    }

    @Override
    public void doAction() {
        long publishDate = newsMessage.getPublishDate();
        // older news content is requested through the historical news manager
        if (publishDate <= System.currentTimeMillis() - API_REQUEST_THRESHOLD) {
            requestHistoricalNewsContent();
        } else {
            try {
                NewsContentRequest newsContentRequest = new NewsContentRequest();
                newsContentRequest.setId(newsMessage.getId());
                newsContentRequest.setSource(NewsSource.FXSPIDER_NEWS);

                LOGGER.debug("Requesting content for news # " + newsMessage.getId());
                TransportClient transportClient =
                    ((GreedTransportClient)GreedContext.get("transportClient")).getTransportClient();
                if (transportClient != null && transportClient.isOnline()) {
                    RequestListenableFuture future = transportClient.sendRequestAsync(newsContentRequest);
                    // When sendRequestAsync returns null, nothing further happens: no listener is
                    // added and no fallback is made.
                    if (future != null) {
                        future.addListener(() -> {
                            LOGGER.debug("News Content request listener fired");
                            boolean success = false;
                            try {
                                ProtocolMessage response = future.get(RESPONSE_TIMEOUT_SEC, TimeUnit.SECONDS);
                                if (response instanceof NewsStoryMessage) {
                                    NewsStoryMessage newsStoryMessage = NewsStoryMessage.class.cast(response);
                                    NewsContent content = newsStoryMessage.getContent();
                                    // A story with no content, with non-text content or with empty
                                    // text leaves success false and triggers the fallback.
                                    if (content != null && content instanceof TextNews &&
                                            !ObjectUtils.isNullOrEmpty(((TextNews)content).getText())) {
                                        success = true;
                                    }
                                } else {
                                    LOGGER.error("NewsContentRequest asynch request failed. Response: {}", response);
                                }
                            } catch (Exception e) {
                                LOGGER.error(e.getMessage(), e);
                                LOGGER.error("NewsContentRequest to server is timed out: {}", future.getRequestMessage());
                            }
                            if (!success) {
                                requestHistoricalNewsContent();
                            }
                        }, MoreExecutors.newDirectExecutorService());
                    }
                } else {
                    LOGGER.warn("Transport client not available. Request News Content from HTTP Server.");
                    requestHistoricalNewsContent();
                }
            } catch (Exception ex) {
                LOGGER.warn("Error while requesting content for news # " + newsMessage.getId(), ex);
            }
        }
    }

    /**
     * Shared fallback that asks the news manager from GreedContext for the content by message id,
     * or logs a warning when there is no manager.
     */
    private void requestHistoricalNewsContent() {
        IFxSpiderNewsManager fxSpiderNewsManager = GreedContext.getFxspiderNewsManager();
        if (fxSpiderNewsManager != null) {
            fxSpiderNewsManager.requestHistoricalNewsContent(newsMessage.getId());
        } else {
            LOGGER.warn("Unable to request historical news. FxSpiderNewsManager is unavailable.");
        }
    }
}
