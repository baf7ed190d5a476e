// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.feed.util;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.FeedDescriptor;

public class PointAndFigureFeedDescriptor extends FeedDescriptor {

    public PointAndFigureFeedDescriptor(Instrument instrument, PriceRange boxSize, ReversalAmount reversalAmount,
            OfferSide offerSide, Period basePeriod) {
        this(instrument, boxSize, reversalAmount, offerSide, basePeriod, DataInterpolationDescriptor.DEFAULT);
    }

    public PointAndFigureFeedDescriptor(Instrument instrument, PriceRange boxSize, ReversalAmount reversalAmount,
            OfferSide offerSide, Period basePeriod, DataInterpolationDescriptor interpolationDescriptor) {
        super(DataType.POINT_AND_FIGURE, instrument, offerSide, basePeriod);
        this.priceRange = boxSize;
        this.reversalAmount = reversalAmount;
        this.interpolationDescriptor = interpolationDescriptor;
    }
}
