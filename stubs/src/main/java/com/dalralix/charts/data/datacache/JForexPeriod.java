// Stand-in for the charts library's chart period (outside code): data type, period and the price-range settings.
package com.dalralix.charts.data.datacache;

import com.dalralix.api.DataType;
import com.dalralix.api.LineBreakLookback;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.feed.IFeedDescriptor;

import java.util.Comparator;
import java.util.Objects;

public class JForexPeriod implements Comparable<JForexPeriod> {
    /** By data type, then period length, then price range, reversal, tick count and line count; null first. */
    private static final Comparator<JForexPeriod> ORDER = Comparator
            .comparing(JForexPeriod::getDataType, Comparator.nullsFirst(Comparator.<DataType>naturalOrder()))
            .thenComparing(p -> p.period == null ? null : p.period.getInterval(),
                    Comparator.nullsFirst(Comparator.<Long>naturalOrder()))
            .thenComparing(p -> p.priceRange == null ? null : p.priceRange.getPipCount(),
                    Comparator.nullsFirst(Comparator.<Integer>naturalOrder()))
            .thenComparing(p -> p.reversalAmount == null ? null : p.reversalAmount.getAmount(),
                    Comparator.nullsFirst(Comparator.<Integer>naturalOrder()))
            .thenComparing(p -> p.tickBarSize == null ? null : p.tickBarSize.getSize(),
                    Comparator.nullsFirst(Comparator.<Integer>naturalOrder()))
            .thenComparing(p -> p.lineBreakLookback == null ? null : p.lineBreakLookback.getNumOfLines(),
                    Comparator.nullsFirst(Comparator.<Integer>naturalOrder()));

    private DataType dataType;
    private Period period;
    private PriceRange priceRange;
    private ReversalAmount reversalAmount;
    private TickBarSize tickBarSize;
    private LineBreakLookback lineBreakLookback;

    public JForexPeriod(DataType dataType, Period period) {
        this(dataType, period, null);
    }

    public JForexPeriod(DataType dataType, Period period, PriceRange priceRange) {
        this.dataType = dataType;
        this.period = period;
        this.priceRange = priceRange;
    }

    public JForexPeriod(DataType dataType, Period period, PriceRange priceRange, ReversalAmount reversalAmount,
            TickBarSize tickBarSize, LineBreakLookback lineBreakLookback) {
        this(dataType, period, priceRange);
        this.reversalAmount = reversalAmount;
        this.tickBarSize = tickBarSize;
        this.lineBreakLookback = lineBreakLookback;
    }

    /** The chart period of what the feed descriptor asks for. */
    public static JForexPeriod createJForexPeriod(IFeedDescriptor feedDescriptor) {
        return new JForexPeriod(feedDescriptor.getDataType(), feedDescriptor.getPeriod(), feedDescriptor.getPriceRange(),
                feedDescriptor.getReversalAmount(), feedDescriptor.getTickBarSize(),
                feedDescriptor.getLineBreakLookback());
    }

    public DataType getDataType() {
        return dataType;
    }

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public PriceRange getPriceRange() {
        return priceRange;
    }

    public ReversalAmount getReversalAmount() {
        return reversalAmount;
    }

    public TickBarSize getTickBarSize() {
        return tickBarSize;
    }

    public LineBreakLookback getLineBreakLookback() {
        return lineBreakLookback;
    }

    @Override
    public int compareTo(JForexPeriod other) {
        return ORDER.compare(this, other);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof JForexPeriod)) {
            return false;
        }
        JForexPeriod other = (JForexPeriod) obj;
        return dataType == other.dataType && period == other.period && Objects.equals(priceRange, other.priceRange)
                && Objects.equals(reversalAmount, other.reversalAmount) && Objects.equals(tickBarSize, other.tickBarSize)
                && Objects.equals(lineBreakLookback, other.lineBreakLookback);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dataType, period, priceRange, reversalAmount, tickBarSize, lineBreakLookback);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder().append(dataType).append(' ').append(period);
        for (Object parameter : new Object[] {priceRange, reversalAmount, tickBarSize, lineBreakLookback}) {
            if (parameter != null) {
                text.append(' ').append(parameter);
            }
        }
        return text.toString();
    }
}
