/*
 * Single-method callback interface that receives a CurrencyMarketWrapper.
 */
package com.dalralix.dds2.greed.model;

public interface MarketStateWrapperListener {

    void onMarketState(CurrencyMarketWrapper currencyMarketWrapper);

}
