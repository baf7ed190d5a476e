// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl.connect.strategy.local;

import com.dalralix.api.strategy.IStrategyResponse;
import com.dalralix.api.strategy.local.LocalStrategyListener;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.function.Supplier;

/**
 * Starts, stops and lists the strategies of this platform for other programs. Requests are answered through futures
 * that the platform completes when the strategy reports back; listeners hear of every start and stop.
 */
public abstract class LocalStrategyManager {
    protected final List<LocalStrategyListener> strategyListeners = new CopyOnWriteArrayList<>();
    /** Pending start requests by request id. */
    protected final Map<UUID, CompletableFuture<IStrategyResponse<?>>> stratStartMap = new ConcurrentHashMap<>();
    /** Pending stop requests by strategy id. */
    protected final Map<UUID, CompletableFuture<IStrategyResponse<?>>> stratStopMap = new ConcurrentHashMap<>();

    /** Begins to follow the platform's strategies. */
    protected abstract void setup();

    /** Stops following them. */
    protected abstract void dispose();

    /** Registers a request; the future completes when {@link #processResponse} answers the same id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected <T> Future<IStrategyResponse<T>> processRequest(Map<UUID, CompletableFuture<IStrategyResponse<?>>> requests,
            UUID requestId) {
        CompletableFuture<IStrategyResponse<?>> future = new CompletableFuture<>();
        requests.put(requestId, future);
        return (Future) future;
    }

    /** Answers the pending request of the id, if any, with what the supplier makes; without one the supplier is not run. */
    protected void processResponse(Map<UUID, CompletableFuture<IStrategyResponse<?>>> requests, UUID requestId,
            Supplier<? extends IStrategyResponse<?>> response) {
        CompletableFuture<IStrategyResponse<?>> future = requests.remove(requestId);
        if (future != null) {
            future.complete(response.get());
        }
    }

    /** The id of the process: its number in the high 64 bits. */
    protected UUID getUUID(long processId) {
        return toUUID(processId);
    }

    static UUID toUUID(long processId) {
        return new UUID(processId, 0L);
    }
}
