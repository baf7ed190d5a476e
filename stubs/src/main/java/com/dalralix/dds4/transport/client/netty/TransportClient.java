// Stand-in for the transport library's client (outside code): a session with the simulated trading server in this JVM.
package com.dalralix.dds4.transport.client.netty;

import com.dalralix.dds4.ping.PingManager;
import com.dalralix.dds4.transport.RequestListenableFuture;
import com.dalralix.dds4.transport.client.util.TransportSessionStats;
import com.dalralix.dds4.transport.common.mina.ClientListener;
import com.dalralix.dds4.transport.common.mina.ITransportClient;
import com.dalralix.dds4.transport.common.mina.MessageSentListener;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.google.common.util.concurrent.AbstractFuture;
import stubs.SimTransport;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Requests go to the server session in the server's thread; the server's pushes reach the listeners one after
 * another in this client's own thread. Both sessions (primary and secondary) ping the server every few seconds;
 * their round trips make the ping statistics, rolled over every minute.
 */
public class TransportClient implements ITransportClient {
    private final List<ClientListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService incoming;
    private final ScheduledExecutorService pinger;
    private final PingManager primaryPings = new PingManager();
    private final PingManager secondaryPings = new PingManager();
    private final TransportSessionStats sessionStats = new TransportSessionStats();
    private final String login;
    private final String ticket;
    private final Object pushOrder = new Object();
    private volatile SimTransport session;
    private volatile boolean terminated;
    private long lastRollOver = System.currentTimeMillis();

    public TransportClient(String login, String ticket, ClientListener listener) {
        this.login = login;
        this.ticket = ticket;
        if (listener != null) {
            listeners.add(listener);
        }
        incoming = Executors.newSingleThreadExecutor(r -> daemon(r, "transport-client " + login));
        pinger = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "transport-ping " + login));
        pinger.scheduleWithFixedDelay(this::ping, 5, 5, TimeUnit.SECONDS);
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    /** Opens the session; the listeners are told authorized, or disconnected with the cause when the server refuses. */
    public synchronized void connect() {
        if (terminated || isOnline()) {
            return;
        }
        try {
            synchronized (pushOrder) {
                // the listeners hear authorized before the session's first pushes
                session = SimTransport.open(login, ticket, this::pushed, this::dropped);
                incoming.execute(() -> {
                    for (ClientListener listener : listeners) {
                        listener.authorized(this);
                    }
                });
            }
        } catch (SecurityException e) {
            dropped(e);
        }
    }

    public boolean isOnline() {
        SimTransport s = session;
        return s != null && s.isOpen();
    }

    public boolean isTerminated() {
        return terminated;
    }

    /** Closes the session; the listeners are told disconnected with no cause. */
    public void disconnect() {
        SimTransport s = session;
        session = null;
        if (s != null && s.isOpen()) {
            s.close();
            dropped(null);
        }
    }

    /** Closes the session for good: the client cannot connect again. */
    public void terminate() {
        disconnect();
        terminated = true;
        pinger.shutdownNow();
        incoming.shutdown();
    }

    public List<ClientListener> getListeners() {
        return listeners;
    }

    public RequestListenableFuture sendRequestAsync(ProtocolMessage request) {
        return sendRequestAsync(request, null);
    }

    /**
     * Sends the request; the sent listener is told once it has left, and the future gets the server's direct answer
     * (null when the server answers by its pushes only), or fails when offline.
     */
    public RequestListenableFuture sendRequestAsync(ProtocolMessage request, MessageSentListener sentListener) {
        Request future = new Request(request);
        SimTransport s = session;
        if (s == null || !s.isOpen()) {
            future.setException(new IllegalStateException("Transport client is offline"));
            return future;
        }
        s.request(request, () -> {
            if (sentListener != null) {
                sentListener.messageSent(request);
            }
        }, answer -> future.set(answer instanceof ProtocolMessage ? (ProtocolMessage) answer : null),
                future::setException);
        return future;
    }

    /** Sends a request of any message kind (the strategy server's too) and waits for the server's direct answer. */
    public com.dalralix.transport.common.msg.ProtocolMessage controlRequest(
            com.dalralix.transport.common.msg.ProtocolMessage request, long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        CompletableFuture<com.dalralix.transport.common.msg.ProtocolMessage> answer = new CompletableFuture<>();
        SimTransport s = session;
        if (s == null || !s.isOpen()) {
            throw new ExecutionException(new IllegalStateException("Transport client is offline"));
        }
        s.request(request, () -> { }, a -> answer.complete((com.dalralix.transport.common.msg.ProtocolMessage) a),
                answer::completeExceptionally);
        return answer.get(timeout, unit);
    }

    public PingManager getPingManager(boolean primary) {
        return primary ? primaryPings : secondaryPings;
    }

    public Object getSessionStats() {
        return sessionStats;
    }

    private void pushed(ProtocolMessage message) {
        long queued = System.currentTimeMillis();
        if (incoming.isShutdown()) {
            return;
        }
        synchronized (pushOrder) {
            incoming.execute(() -> {
                long start = System.currentTimeMillis();
                for (ClientListener listener : listeners) {
                    try {
                        listener.feedbackMessageReceived(this, message);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                sessionStats.addServerMessage(message.getClass(), start - queued, System.currentTimeMillis() - start);
            });
        }
    }

    private void dropped(Throwable cause) {
        if (session != null && !session.isOpen()) {
            session = null;
        }
        if (incoming.isShutdown()) {
            return;
        }
        incoming.execute(() -> {
            for (ClientListener listener : listeners) {
                listener.disconnected(this, cause);
            }
        });
    }

    private void ping() {
        SimTransport s = session;
        if (s == null || !s.isOpen()) {
            return;
        }
        for (PingManager manager : new PingManager[] {primaryPings, secondaryPings}) {
            long sent = System.nanoTime();
            long serverWait = s.ping();
            long roundTrip = (System.nanoTime() - sent) / 1000000L;
            manager.addPing(roundTrip, serverWait, roundTrip - serverWait);
        }
        if (System.currentTimeMillis() - lastRollOver >= 60000L) {
            lastRollOver = System.currentTimeMillis();
            primaryPings.rollOver();
            secondaryPings.rollOver();
        }
    }

    private static final class Request extends AbstractFuture<ProtocolMessage> implements RequestListenableFuture {
        private final ProtocolMessage request;

        Request(ProtocolMessage request) {
            this.request = request;
        }

        @Override
        public boolean set(ProtocolMessage value) {
            return super.set(value);
        }

        @Override
        public boolean setException(Throwable throwable) {
            return super.setException(throwable);
        }

        @Override
        public ProtocolMessage getRequestMessage() {
            return request;
        }
    }
}
