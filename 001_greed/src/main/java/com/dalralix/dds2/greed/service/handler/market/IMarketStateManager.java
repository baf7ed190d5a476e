/*
 * Registers and unregisters the listeners of market state updates.
 */
package com.dalralix.dds2.greed.service.handler.market;

public interface IMarketStateManager {

    void addListener(IMarketStateListener listener);

    void removeListener(IMarketStateListener listener);
}
