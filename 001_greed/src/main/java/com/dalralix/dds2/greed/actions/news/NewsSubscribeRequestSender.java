/*
 * Passes news subscribe requests to a handler on a background thread, no more often than once
 * every three seconds. A producer thread keeps at most one pending request and merges each new one
 * into it. Once enough time has passed since the last hand-off, it moves that request into a
 * one-slot queue. A consumer thread takes from that queue, records the take time and calls the
 * handler. The producer reads that take time to pace itself. Both threads are daemons, start in
 * the constructor, and run until terminate is called.
 */
package com.dalralix.dds2.greed.actions.news;

import com.dalralix.api.util.DateUtils;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds3.transport.msg.news.NewsSource;
import com.dalralix.dds3.transport.msg.news.NewsSubscribeRequest;

import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsSubscribeRequestSender {

    private static final Logger LOGGER = LoggerFactory.getLogger(NewsSubscribeRequestSender.class);
    /**
     * Minimum gap in milliseconds between two consumer takes, and the longest single wait of the
     * producer.
     */
    private static final long NEWS_SUBSCRIBE_INTERVAL = 3 * 1000;

    /**
     * Called on the consumer thread, one request at a time, in the order the producer hands
     * requests over.
     */
    public interface INewsSubscribeRequestHandler {
        void handleNewsSubscribeRequest(NewsSubscribeRequest message);
    }

    private final Set<NewsSource> sources;
    private final INewsSubscribeRequestHandler handler;
    /**
     * Fair queue with capacity one, so the producer cannot get more than one request ahead of the
     * consumer.
     */
    private final BlockingQueue<NewsSubscribeRequest> queue;

    private NewsSubscribeRequestProducer producer;
    private NewsSubscribeRequestConsumer consumer;
    /**
     * Set by the consumer, read by the producer. It starts at zero, so the idle time is huge at
     * first and the first request is not delayed.
     */
    private volatile long subscribeRequestTime;

    /**
     * The fields must be assigned before the threads are created, because the thread names read
     * sources. Both threads are running by the time the constructor returns.
     */
    public NewsSubscribeRequestSender(Set<NewsSource> sources, INewsSubscribeRequestHandler handler) {
        this.sources = sources;
        this.handler = handler;
        this.queue = new ArrayBlockingQueue<NewsSubscribeRequest>(1, true);
        this.producer = new NewsSubscribeRequestProducer();
        this.consumer = new NewsSubscribeRequestConsumer();
        this.producer.start();
        this.consumer.start();
    }

    /**
     * Only parks the request in the producer's holder. The caller can still block while the
     * producer holds the holder lock during a queue put.
     */
    public void send(NewsSubscribeRequest message) {
        producer.put(message);
    }

    /**
     * The consumer is stopped first; its terminate puts a dummy request to wake a blocked take.
     * The producer's flag is then cleared and its wait is woken.
     */
    public void terminate() {
        consumer.terminate();
        producer.terminate();
        consumer = null;
        producer = null;
    }

    /**
     * A from value of Long.MIN_VALUE marks an online subscription with no period; otherwise both
     * bounds are formatted as dates.
     */
    private String getMessage(NewsSubscribeRequest message) {
        String intervalString = String.format(" interval: %s",
            message.getFrom() == Long.MIN_VALUE ? "online" : String.format("(from %s to %s)",
                DateUtils.format(message.getFrom()), DateUtils.format(message.getTo())));
        String messageString = String.format("%s; %s", message.getSources(), intervalString);
        return messageString;
    }

    private class NewsSubscribeRequestProducer extends Thread {

        private volatile boolean canContinue = true;
        /**
         * The single slot for the pending request, and also the monitor that put, run, canSend and
         * terminate synchronize and wait on.
         */
        private final ObjectUtils.Holder<NewsSubscribeRequest> holder;

        public NewsSubscribeRequestProducer() {
            super("News Subscribe Requests producer (" + sources + ")");

            if (!isDaemon()) {
                setDaemon(true);
            }

            holder = ObjectUtils.getHolder(NewsSubscribeRequest.class);
        }

        /**
         * If a request is already pending, it is merged with the new one and a warning logs both.
         * The result then replaces the slot content. notify wakes a waiting producer so it can
         * re-check canSend.
         */
        public void put(NewsSubscribeRequest message) {
            synchronized (holder) {
                String newRequestString = null;
                if (holder.getValue() != null) {
                    NewsSubscribeRequest old = holder.getValue();
                    if (old != null) {
                        String oldRequestString = getMessage(old);
                        message = mergeRequests(old, message);
                        newRequestString = getMessage(message);
                        String warning = String.format("Subscribe request %s in queue is discarded by new one: %s",
                                oldRequestString, newRequestString);
                        LOGGER.warn(warning);
                    }
                }
                if (newRequestString == null) {
                    newRequestString = getMessage(message);
                }
                LOGGER.info("Put to queue news subscribe request: " + newRequestString);
                holder.setValue(message);
                holder.notify();
            }
        }

        @Override
        public void run() {
            try {
                while (canContinue) {
                    // Sleeps in slices computed by getTimeout. Each wake-up, from notify or
                    // timeout, re-checks both the flag and the interval.
                    while (canContinue && !canSend()) {
                        synchronized (holder) {
                            holder.wait(getTimeout());
                        }
                    }
                    // canSend is checked again under the lock, because put or terminate may have
                    // run between the two checks.
                    if (canContinue && canSend()) {
                        synchronized (holder) {
                            NewsSubscribeRequest value = holder.getValue();
                            if (value != null) {
                                // Blocks while the consumer has not yet taken the previous
                                // request. The holder lock stays held, so callers of put wait too.
                                queue.put(holder.getValue());
                                holder.setValue(null);
                                // After a hand-off, the producer waits before looping. By then the
                                // consumer has usually updated subscribeRequestTime, so the next
                                // canSend check measures from the new take.
                                holder.wait(getTimeout());
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {

            }
        }

        public void terminate() {
            this.canContinue = false;
            synchronized (holder) {
                holder.notify();
            }
        }

        private boolean canSend() {
            boolean canSend = false;
            synchronized (holder) {
                if (getIdleTime() >= NEWS_SUBSCRIBE_INTERVAL) {
                    if (holder.getValue() != null) {
                        canSend = true;
                    }
                }
            }
            return canSend;
        }

        private long getTimeout() {
            // This is the time left until the interval has passed. For example, if the last take
            // was 1000 ms ago, it waits 2000 ms. If 5000 ms have passed, the raw value is -2000,
            // so it waits a full 3000 ms instead.
            long timeout = NEWS_SUBSCRIBE_INTERVAL - getIdleTime();
            if (timeout <= 0) {
                timeout = NEWS_SUBSCRIBE_INTERVAL;
            }
            return timeout;
        }

        private long getIdleTime() {
            return System.currentTimeMillis() - subscribeRequestTime;
        }

        /**
         * Mutates the source sets in place. Old {DALRALIX_WEBINAR}, alone or with other sources, with
         * new {FXSPIDER_NEWS} gives new {FXSPIDER_NEWS, DALRALIX_WEBINAR}. Old {FXSPIDER_NEWS} with
         * new {DALRALIX_WEBINAR} keeps old, extended to {FXSPIDER_NEWS, DALRALIX_WEBINAR}.
         */
        private NewsSubscribeRequest mergeRequests(NewsSubscribeRequest oldRequest, NewsSubscribeRequest newRequest) {
            // Apart from the webinar rules, the new request wins outright. Sources that only the
            // old request had are dropped, and the from/to period of whichever request is returned
            // is kept.
            NewsSubscribeRequest mergedRequest = newRequest;
            Set<NewsSource> oldSources = oldRequest.getSources();
            Set<NewsSource> newSources = newRequest.getSources();
            if (oldSources.contains(NewsSource.DALRALIX_WEBINAR)) {
                if (!newSources.contains(NewsSource.DALRALIX_WEBINAR)) {
                    newSources.add(NewsSource.DALRALIX_WEBINAR);
                }
            }
            // At this point a singleton webinar set can only come from the caller, because the
            // step above adds webinar only to an existing set.
            if (newSources.size() == 1) {
                NewsSource newSource = newSources.iterator().next();
                if (ObjectUtils.isEqual(newSource, NewsSource.DALRALIX_WEBINAR)) {
                    if (!oldSources.contains(NewsSource.DALRALIX_WEBINAR)) {
                        oldSources.add(NewsSource.DALRALIX_WEBINAR);
                    }
                    mergedRequest = oldRequest;
                }
            }
            return mergedRequest;
        }
    }

    private class NewsSubscribeRequestConsumer extends Thread {

        private volatile boolean canContinue = true;

        public NewsSubscribeRequestConsumer() {
            super("News Subscribe Requests consumer (" + sources + ")");

            if (!isDaemon()) {
                setDaemon(true);
            }
        }

        @Override
        public void run() {
            try {
                while (canContinue) {
                    // Blocks until the producer or terminate puts a request.
                    NewsSubscribeRequest request = queue.take();

                    // The time is stamped before the validity check, so even the dummy request
                    // from terminate counts as a take.
                    subscribeRequestTime = System.currentTimeMillis();

                    // A request with no sources ends the thread for good; any later requests are
                    // never handled.
                    if (request == null || ObjectUtils.isNullOrEmpty(request.getSources())
                            || request.getSources().isEmpty()) {
                        return;
                    }
                    handler.handleNewsSubscribeRequest(request);
                }
            } catch (InterruptedException e) {

            }
        }

        public void terminate() {
            this.canContinue = false;

            try {
                // Wakes a take that is blocked on an empty queue, so the loop can end on the
                // empty-sources return or on the cleared flag.
                queue.put(new NewsSubscribeRequest());
            } catch (InterruptedException e) {

            }
        }
    }
}
