/*
 * Sends the remote log's queued messages to the service address as JSON arrays over HTTP POST. The
 * run loop waits up to five seconds for a message, then sends everything queued; flush does the
 * same on the caller's thread. Both hold the thread's lock, so the unsent list is used by one at a
 * time and batches leave in queue order. flushAndTerminate sets the stop flag first, so the loop
 * ends after any round it is in.
 */
package com.dalralix.dds2.greed.remotelog;

import com.dalralix.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Posts the queued messages to the remote log server, at most 50 in one request: the body is a
 * JSON array of the messages. Messages that could not be sent are tried again on the next round.
 */
public class NewRemoteLogSendingThread extends Thread {

    private static final Logger LOGGER = LoggerFactory.getLogger(NewRemoteLogSendingThread.class);

    private static final int BATCH_SIZE = 50;
    private static final long WAIT_MILLIS = 5_000L;
    private static final int TIMEOUT_MILLIS = 10_000;

    private final BlockingQueue<NewRemoteLogDataBean> messagesToSend;
    private final String serviceUrl;
    /**
     * Messages taken from the queue but not yet accepted by the server, oldest first; they stay
     * here after a failed post.
     */
    private final List<NewRemoteLogDataBean> unsent = new ArrayList<>();
    private volatile boolean terminated;

    public NewRemoteLogSendingThread(BlockingQueue<NewRemoteLogDataBean> messagesToSend, String serviceUrl) {
        super("NewRemoteLogSendingThread");
        setDaemon(true);
        this.messagesToSend = messagesToSend;
        this.serviceUrl = serviceUrl;
    }

    @Override
    public void run() {
        while (!terminated) {
            try {
                // A null after the wait means no new message; sendQueued still runs so messages
                // left from a failed round are tried again.
                NewRemoteLogDataBean first = messagesToSend.poll(WAIT_MILLIS, TimeUnit.MILLISECONDS);
                synchronized (this) {
                    if (first != null) {
                        unsent.add(first);
                    }
                    sendQueued();
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Sends everything queued so far before returning. */
    public synchronized void flush() {
        sendQueued();
    }

    /** Sends what is queued, then stops the thread. */
    public void flushAndTerminate() throws InterruptedException {
        terminated = true;
        flush();
        // Wakes the loop from its wait; the InterruptedException then ends run. join gives up
        // after ten seconds.
        interrupt();
        join(TIMEOUT_MILLIS);
    }

    private void sendQueued() {
        messagesToSend.drainTo(unsent);
        while (!unsent.isEmpty()) {
            // Copied, because a subList is a view of unsent that the later clear changes; with 120
            // unsent the batches are 50, 50 and 20.
            List<NewRemoteLogDataBean> batch = new ArrayList<>(unsent.subList(0, Math.min(BATCH_SIZE, unsent.size())));
            try {
                post(batch);
            } catch (IOException e) {
                // kept for the next round
                LOGGER.warn("Cannot send " + batch.size() + " messages to the remote log: " + e.getMessage());
                // The failed batch and the rest stay in unsent, in order, for the next round.
                return;
            }
            // Removed only after the server accepted the batch.
            unsent.subList(0, batch.size()).clear();
        }
    }

    private void post(List<NewRemoteLogDataBean> batch) throws IOException {
        StringBuilder body = new StringBuilder("[");
        for (NewRemoteLogDataBean bean : batch) {
            if (body.length() > 1) {
                body.append(',');
            }
            JSONObject message = bean.getJsonObject();
            // Written into each bean's own JSON object, so a batch posted again overwrites the
            // same key.
            message.put("SERVER_TIME", String.valueOf(bean.isServerTime()));
            body.append(message.toString());
        }
        body.append(']');
        HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any answer outside 200–299, such as 503, counts as a failure, so the batch is kept.
            if (code / 100 != 2) {
                throw new IOException("The remote log answered " + code + " for message " + batch.get(0).getMessageId());
            }
        } finally {
            connection.disconnect();
        }
    }
}
