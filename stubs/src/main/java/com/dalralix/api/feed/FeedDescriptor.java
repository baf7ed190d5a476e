// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.feed;

import com.dalralix.api.DataType;
import com.dalralix.api.Filter;
import com.dalralix.api.Instrument;
import com.dalralix.api.LineBreakLookback;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;
import com.dalralix.api.TickBarSize;

public class FeedDescriptor implements IFeedDescriptor {
    protected DataType dataType;
    protected Instrument instrument;
    protected OfferSide offerSide;
    protected Period period;
    protected PriceRange priceRange;
    protected ReversalAmount reversalAmount;
    protected TickBarSize tickBarSize;
    protected LineBreakLookback lineBreakLookback;
    protected Filter filter = Filter.NO_FILTER;
    protected Period timeSession;
    protected CreationPoint creationPoint;
    protected DataInterpolationDescriptor interpolationDescriptor;

    protected FeedDescriptor(DataType dataType, Instrument instrument, OfferSide offerSide, Period period) {
        this.dataType = dataType;
        this.instrument = instrument;
        this.offerSide = offerSide;
        this.period = period;
    }

    @Override
    public DataType getDataType() {
        return dataType;
    }

    @Override
    public Instrument getInstrument() {
        return instrument;
    }

    @Override
    public OfferSide getOfferSide() {
        return offerSide;
    }

    @Override
    public void setOfferSide(OfferSide offerSide) {
        this.offerSide = offerSide;
    }

    @Override
    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    @Override
    public PriceRange getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(PriceRange priceRange) {
        this.priceRange = priceRange;
    }

    @Override
    public ReversalAmount getReversalAmount() {
        return reversalAmount;
    }

    @Override
    public TickBarSize getTickBarSize() {
        return tickBarSize;
    }

    @Override
    public LineBreakLookback getLineBreakLookback() {
        return lineBreakLookback;
    }

    public void setLineBreakLookback(LineBreakLookback lineBreakLookback) {
        this.lineBreakLookback = lineBreakLookback;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder().append(dataType).append(' ').append(instrument);
        for (Object part : new Object[] {offerSide, period, priceRange, reversalAmount, tickBarSize, lineBreakLookback,
                filter, timeSession, creationPoint}) {
            if (part != null) {
                sb.append(' ').append(part);
            }
        }
        return sb.toString();
    }
}
