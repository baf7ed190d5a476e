// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.strategy.local;

import java.util.UUID;

/** A strategy running in this platform. */
public interface ILocalStrategyDescriptor {
    /** The id the strategy runs under; stop requests name it. */
    UUID getId();
}
