// Stand-in for the trading API of the platform (outside code): a strategy or indicator downloaded from the store.
package com.dalralix.api;

public interface IDownloadableStrategy {
    /** What a downloaded component is: a block (visual) strategy or indicator, or an own block strategy. */
    enum ComponentType {
        BLOCK_STRATEGY, BLOCK_OWN_STRATEGY, BLOCK_INDICATOR
    }
}
