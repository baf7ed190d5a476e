package com.dalralix.dds2.greed.model;

import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds4.transport.msg.system.CurrencyMarket;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;

/**
 * One market state (depth) of an instrument as the market-state listeners receive it.
 */
public class CurrencyMarketWrapper {

    private final CurrencyMarket market;
    private final String instrument;

    public CurrencyMarketWrapper(CurrencyMarket market) {
        this.market = market;
        this.instrument = market.getInstrumentPrimary() + "/" + market.getInstrumentSecondary();
    }

    /** The instrument name, such as "EUR/USD". */
    public String getInstrument() {
        return instrument;
    }

    /** The market with all its bid and ask levels. */
    public CurrencyMarket getCurrencyMarket() {
        return market;
    }

    /** The highest bid or the lowest ask, or null when that side is empty. */
    public CurrencyOffer getBestOffer(OfferSide side) {
        return side == OfferSide.BID ? market.getBestBid() : market.getBestAsk();
    }
}
