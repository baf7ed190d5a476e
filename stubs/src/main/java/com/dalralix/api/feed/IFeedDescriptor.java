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

/** What a chart or a data request shows: instrument, kind of data and its parameters. */
public interface IFeedDescriptor {
    /** The base period of price-aggregated data when none is chosen. */
    Period DEFAULT_BASE_PERIOD = Period.DAILY;

    DataType getDataType();
    Instrument getInstrument();
    OfferSide getOfferSide();
    void setOfferSide(OfferSide offerSide);
    /** The bar period of time bars, otherwise the base period. */
    Period getPeriod();
    PriceRange getPriceRange();
    ReversalAmount getReversalAmount();
    TickBarSize getTickBarSize();
    LineBreakLookback getLineBreakLookback();
    Filter getFilter();
}
