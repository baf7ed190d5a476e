package com.dalralix.dds2.greed.connection;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds4.transport.client.netty.TransportClient;
import com.dalralix.dds4.transport.common.mina.ClientListener;
import com.dalralix.dds4.transport.common.mina.MessageSentListener;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.dalralix.transport.common.msg.response.ErrorResponseMessage;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform's session with the trading server: wraps the transport client, signed in with the
 * account name and session ticket of the context, and sends the control requests.
 */
public class GreedTransportClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(GreedTransportClient.class);

    /** How long a control request waits for the server's answer. */
    private static final long CONTROL_REQUEST_TIMEOUT = TimeUnit.SECONDS.toMillis(30L);

    private final TransportClient transportClient;

    private GreedTransportClient(TransportClient transportClient) {
        this.transportClient = transportClient;
    }

    /**
     * A new client for the account name and ticket of the context, with the listener. It is
     * registered in GreedContext under "transportClient" and connects at once, so the listener's
     * first callbacks find it there.
     */
    public static GreedTransportClient getInstance(ClientListener clientListener) {
        String login = GreedContext.getAccountName();
        String ticket = (String) CommonContext.getConfig(CommonContext.TICKET);
        GreedTransportClient client = new GreedTransportClient(new TransportClient(login, ticket, clientListener));
        GreedContext.put(GreedContext.TRANSPORT_CLIENT, client);
        client.connect();
        return client;
    }

    /** Opens the session again after it was lost or closed; a terminated client stays closed. */
    public void connect() {
        LOGGER.debug("Connecting the transport client");
        transportClient.connect();
    }

    public boolean isOnline() {
        return transportClient.isOnline();
    }

    public boolean isTerminated() {
        return transportClient.isTerminated();
    }

    /** Closes the session for good. */
    public void terminate() {
        transportClient.terminate();
    }

    /**
     * Closes the session; the listeners are told that the client closed it, so they do not
     * reconnect. With wait set, returns only once the session is offline.
     */
    public void disconnect(boolean wait) {
        transportClient.disconnect();
        if (wait) {
            long end = System.currentTimeMillis() + CONTROL_REQUEST_TIMEOUT;
            while (transportClient.isOnline() && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Sends the request and waits for the server's answer. A request that cannot be sent or is not
     * answered in time gives an ErrorResponseMessage with the reason; a request that the server
     * answers only by its pushes gives null.
     */
    public com.dalralix.transport.common.msg.ProtocolMessage controlRequest(com.dalralix.transport.common.msg.ProtocolMessage message) {
        try {
            return controlSynchRequest(message, CONTROL_REQUEST_TIMEOUT);
        } catch (TimeoutException e) {
            LOGGER.warn("No answer in time to " + message.getClass().getSimpleName());
            return error("No answer in " + CONTROL_REQUEST_TIMEOUT + " ms");
        }
    }

    /**
     * Sends the request and waits up to timeout milliseconds for the server's answer; a request
     * that cannot be sent gives an ErrorResponseMessage with the reason.
     */
    public com.dalralix.transport.common.msg.ProtocolMessage controlSynchRequest(com.dalralix.transport.common.msg.ProtocolMessage message,
        long timeout) throws TimeoutException {
        try {
            return transportClient.controlRequest(message, timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return error("Interrupted");
        } catch (ExecutionException e) {
            LOGGER.warn("Request " + message.getClass().getSimpleName() + " failed: " + e.getCause().getMessage());
            return error(e.getCause().getMessage());
        }
    }

    /** Sends the request; the future gets the server's answer, or null when it answers by its pushes. */
    public ListenableFuture<ProtocolMessage> controlRequestAsync(ProtocolMessage message) {
        return transportClient.sendRequestAsync(message);
    }

    /**
     * Sends the request like controlRequestAsync; the sent listener is told when it has left the
     * outgoing queue (order requests measure their lag by it).
     */
    public ListenableFuture<ProtocolMessage> controlRequestAsync(ProtocolMessage message, MessageSentListener sentListener) {
        return transportClient.sendRequestAsync(message, sentListener);
    }

    public TransportClient getTransportClient() {
        return transportClient;
    }

    /** The listeners of the transport client (live list). */
    public List<ClientListener> getListeners() {
        return transportClient.getListeners();
    }

    private static ErrorResponseMessage error(String reason) {
        ErrorResponseMessage error = new ErrorResponseMessage();
        error.setReason(reason);
        return error;
    }
}
