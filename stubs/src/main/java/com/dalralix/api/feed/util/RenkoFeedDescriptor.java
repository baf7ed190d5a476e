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

public class RenkoFeedDescriptor extends FeedDescriptor {

    public RenkoFeedDescriptor(Instrument instrument, PriceRange brickSize, OfferSide offerSide, Period basePeriod) {
        this(instrument, brickSize, offerSide, IFeedDescriptor.DEFAULT_BASE_PERIOD, CreationPoint.CLOSE, basePeriod);
    }

    public RenkoFeedDescriptor(Instrument instrument, PriceRange brickSize, OfferSide offerSide, Period timeSession,
            CreationPoint creationPoint, Period basePeriod) {
        super(DataType.RENKO, instrument, offerSide, basePeriod);
        this.priceRange = brickSize;
        this.timeSession = timeSession;
        this.creationPoint = creationPoint;
    }
}
