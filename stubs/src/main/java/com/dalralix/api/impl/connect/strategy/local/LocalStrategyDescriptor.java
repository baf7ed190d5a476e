// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl.connect.strategy.local;

import com.dalralix.api.strategy.local.ILocalStrategyDescriptor;

import java.util.UUID;

public final class LocalStrategyDescriptor implements ILocalStrategyDescriptor {
    private final UUID id;
    private final Object strategy;

    /** The strategy (the platform's description of it) running as the process. */
    public LocalStrategyDescriptor(long processId, Object strategy) {
        this.id = LocalStrategyManager.toUUID(processId);
        this.strategy = strategy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocalStrategyDescriptor && ((LocalStrategyDescriptor) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return strategy + " (" + id + ")";
    }
}
