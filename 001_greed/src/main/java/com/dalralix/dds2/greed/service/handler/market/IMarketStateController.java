/*
 * Extends the market state manager with listener registration, broadcasting of a
 * CurrencyMarketWrapper, and a clear operation.
 */
package com.dalralix.dds2.greed.service.handler.market;

import com.dalralix.dds2.greed.model.CurrencyMarketWrapper;

public interface IMarketStateController extends IMarketStateManager {
    void addListener(IMarketStateListener listener);

    void removeListener(IMarketStateListener listener);

    void fireMarketState(CurrencyMarketWrapper marketWrapper);

    void clear();
}
