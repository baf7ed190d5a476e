/*
 * Callback receiving each CurrencyMarketWrapper that a market state controller broadcasts.
 */
package com.dalralix.dds2.greed.service.handler.market;

import com.dalralix.dds2.greed.model.CurrencyMarketWrapper;

public interface IMarketStateListener {
    void onMarketState(CurrencyMarketWrapper wrapper);
}
