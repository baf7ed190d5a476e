// Stand-in for the transport message library (outside code): a tick: the market depth of an instrument (primary/secondary currency), best offers first.
package com.dalralix.dds4.transport.msg.system;

import java.util.ArrayList;
import java.util.List;

public class CurrencyMarket extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private String instrumentPrimary;
    private String instrumentSecondary;
    private long creationTimestamp;
    private List<CurrencyOffer> bids = new ArrayList<>();
    private List<CurrencyOffer> asks = new ArrayList<>();

    public String getInstrumentPrimary() {
        return instrumentPrimary;
    }

    public void setInstrumentPrimary(String instrumentPrimary) {
        this.instrumentPrimary = instrumentPrimary;
    }

    public String getInstrumentSecondary() {
        return instrumentSecondary;
    }

    public void setInstrumentSecondary(String instrumentSecondary) {
        this.instrumentSecondary = instrumentSecondary;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    public void setCreationTimestamp(long creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    public List<CurrencyOffer> getBids() {
        return bids;
    }

    public void setBids(List<CurrencyOffer> bids) {
        this.bids = bids;
    }

    public List<CurrencyOffer> getAsks() {
        return asks;
    }

    public void setAsks(List<CurrencyOffer> asks) {
        this.asks = asks;
    }

    /** The highest bid: the first of the bids, or null when there is none. */
    public CurrencyOffer getBestBid() {
        return bids.isEmpty() ? null : bids.get(0);
    }

    /** The lowest ask: the first of the asks, or null when there is none. */
    public CurrencyOffer getBestAsk() {
        return asks.isEmpty() ? null : asks.get(0);
    }
}
