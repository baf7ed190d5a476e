// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.feed.util;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.FeedDescriptor;

public class RangeBarFeedDescriptor extends FeedDescriptor {

    public RangeBarFeedDescriptor(Instrument instrument, PriceRange priceRange, OfferSide offerSide, Period basePeriod) {
        this(instrument, priceRange, offerSide, basePeriod, DataInterpolationDescriptor.DEFAULT);
    }

    public RangeBarFeedDescriptor(Instrument instrument, PriceRange priceRange, OfferSide offerSide, Period basePeriod,
            DataInterpolationDescriptor interpolationDescriptor) {
        super(DataType.PRICE_RANGE_AGGREGATION, instrument, offerSide, basePeriod);
        this.priceRange = priceRange;
        this.interpolationDescriptor = interpolationDescriptor;
    }
}
