// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.feed.util;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.feed.CreationPoint;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.IFeedDescriptor;

public class KagiFeedDescriptor extends FeedDescriptor {

    public KagiFeedDescriptor(Instrument instrument, OfferSide offerSide) {
        this(instrument, offerSide, PriceRange.valueOf(10), IFeedDescriptor.DEFAULT_BASE_PERIOD, CreationPoint.CLOSE,
                IFeedDescriptor.DEFAULT_BASE_PERIOD);
    }

    public KagiFeedDescriptor(Instrument instrument, OfferSide offerSide, PriceRange turnaroundAmount, Period timeSession,
            CreationPoint creationPoint, Period basePeriod) {
        super(DataType.KAGI, instrument, offerSide, basePeriod);
        this.priceRange = turnaroundAmount;
        this.timeSession = timeSession;
        this.creationPoint = creationPoint;
    }
}
