/*
 * Checks how NewsSubscribeRequestSender paces requests. The first request goes to its consumer at
 * once. Requests sent within an interval after that wait, and a newer waiting request replaces an
 * older one but keeps the older one's webinar source. The consumer here is a queue's add, so timed
 * polls of the queue observe each send.
 */
package com.dalralix.dds2.greed.actions.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dalralix.dds3.transport.msg.news.NewsSource;
import com.dalralix.dds3.transport.msg.news.NewsSubscribeRequest;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class NewsSubscribeRequestSenderTest {

    /**
     * Builds a request whose source set holds the given sources; a repeated source collapses into
     * one entry of the HashSet.
     */
    private static NewsSubscribeRequest request(NewsSource... sources) {
        NewsSubscribeRequest request = new NewsSubscribeRequest();
        request.setSources(new HashSet<>(Arrays.asList(sources)));
        return request;
    }

    @Test
    public void aWaitingWebinarSubscriptionIsKeptWhenANewerRequestReplacesIt() throws Exception {
        BlockingQueue<NewsSubscribeRequest> sent = new LinkedBlockingQueue<>();
        NewsSubscribeRequestSender sender = new NewsSubscribeRequestSender(EnumSet.of(NewsSource.FXSPIDER_NEWS), sent::add);
        try {
            sender.send(request(NewsSource.FXSPIDER_NEWS));
            // The first request is not held back; it arrives within 5 s.
            assertNotNull(sent.poll(5, TimeUnit.SECONDS));
            // within the interval the next two wait, and the newer replaces the older
            sender.send(request(NewsSource.FXSPIDER_NEWS, NewsSource.DALRALIX_WEBINAR));
            sender.send(request(NewsSource.FXSPIDER_NEWS));
            // Only one request comes out for the two that waited. It carries the newer one's
            // FXSPIDER_NEWS plus DALRALIX_WEBINAR from the replaced one.
            assertEquals(EnumSet.of(NewsSource.FXSPIDER_NEWS, NewsSource.DALRALIX_WEBINAR), sent.poll(10, TimeUnit.SECONDS).getSources());
            // No further request follows within 4 s, so the replaced request is not sent on its
            // own.
            assertEquals(null, sent.poll(4, TimeUnit.SECONDS));
        } finally {
            // Stops the sender even when an assertion fails.
            sender.terminate();
        }
    }
}
