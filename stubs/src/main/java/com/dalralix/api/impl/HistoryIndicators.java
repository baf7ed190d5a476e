// Stand-in for the trading API of the platform (outside code): indicator values computed from a history's bars.
package com.dalralix.api.impl;

import com.dalralix.api.IBar;
import com.dalralix.api.IHistory;
import com.dalralix.api.IIndicators;
import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.util.TimePeriodAggregationFeedDescriptor;

import java.util.List;

/**
 * Moving averages (SMA, EMA, WMA, TRIMA and their names), Bollinger bands (BBANDS), the price channel (PCHANNEL), the
 * awesome oscillator (AWESOME2) and the accelerator (AC2), from the completed bars of the history.
 */
public class HistoryIndicators implements IIndicators {
    private static final int AC_SMOOTHING = 5;

    private final IHistory history;

    public HistoryIndicators(IHistory history) {
        this.history = history;
    }

    @Override
    public Object[] calculateIndicator(Instrument instrument, Period period, OfferSide[] side, String functionName,
            AppliedPrice[] inputTypes, Object[] optParams, int shift) throws JFException {
        OfferSide offerSide = side == null || side.length == 0 ? OfferSide.BID : side[0];
        AppliedPrice price = inputTypes == null || inputTypes.length == 0 ? AppliedPrice.CLOSE : inputTypes[0];
        String name = functionName.toUpperCase();
        switch (name) {
            case "BBANDS": {
                int length = (Integer) optParams[0];
                double[] values = prices(instrument, period, offerSide, price, length, shift);
                double middle = ma(values, MaType.values()[(Integer) optParams[3]]);
                double sum = 0;
                for (double value : values) {
                    sum += (value - middle) * (value - middle);
                }
                double deviation = Math.sqrt(sum / length);
                return new Object[] {middle + ((Number) optParams[1]).doubleValue() * deviation, middle,
                    middle - ((Number) optParams[2]).doubleValue() * deviation};
            }
            case "PCHANNEL": {
                int length = (Integer) optParams[0];
                double[] highs = prices(instrument, period, offerSide, AppliedPrice.HIGH, length, shift);
                double[] lows = prices(instrument, period, offerSide, AppliedPrice.LOW, length, shift);
                double high = highs[0];
                double low = lows[0];
                for (int i = 1; i < length; i++) {
                    high = Math.max(high, highs[i]);
                    low = Math.min(low, lows[i]);
                }
                return new Object[] {high, low};
            }
            case "AWESOME2":
                return new Object[] {awesome(instrument, period, offerSide, price, (Integer) optParams[0],
                        MaType.values()[(Integer) optParams[1]], (Integer) optParams[2], MaType.values()[(Integer) optParams[3]], shift)};
            case "AC2": {
                double[] oscillator = new double[AC_SMOOTHING];
                for (int i = 0; i < AC_SMOOTHING; i++) {
                    oscillator[i] = awesome(instrument, period, offerSide, price, (Integer) optParams[0], MaType.SMA,
                            (Integer) optParams[1], MaType.SMA, shift + AC_SMOOTHING - 1 - i);
                }
                return new Object[] {oscillator[AC_SMOOTHING - 1] - ma(oscillator, MaType.SMA)};
            }
            default:
                MaType type;
                try {
                    type = MaType.valueOf(name);
                } catch (IllegalArgumentException e) {
                    throw new JFException("Indicator " + functionName + " is not available");
                }
                int length = (Integer) optParams[0];
                return new Object[] {ma(prices(instrument, period, offerSide, price, length, shift), type)};
        }
    }

    private double awesome(Instrument instrument, Period period, OfferSide side, AppliedPrice price, int fast, MaType fastType,
            int slow, MaType slowType, int shift) throws JFException {
        return ma(prices(instrument, period, side, price, fast, shift), fastType)
                - ma(prices(instrument, period, side, price, slow, shift), slowType);
    }

    /** The prices of the length bars ending shift bars back, oldest first. */
    private double[] prices(Instrument instrument, Period period, OfferSide side, AppliedPrice price, int length, int shift)
            throws JFException {
        if (length < 1) {
            throw new JFException("The period of an indicator must be at least 1");
        }
        long to = history.getTimeOfLastTick(instrument);
        if (to < 0) {
            throw new JFException("No quotes of " + instrument);
        }
        long span = Math.max(period.getInterval(), 1000L) * (shift + length + 1);
        for (int attempt = 0; attempt < 12; attempt++, span *= 2) {
            List<ITimedData> bars = history.getFeedData(new TimePeriodAggregationFeedDescriptor(instrument, period, side, null),
                    to - span, to);
            int last = bars.size() - 1 - shift;
            if (last + 1 >= length) {
                double[] values = new double[length];
                for (int i = 0; i < length; i++) {
                    values[i] = price((IBar) bars.get(last - length + 1 + i), price);
                }
                return values;
            }
        }
        throw new JFException("Too little history of " + instrument + " " + period + " for " + length + " bars");
    }

    private static double price(IBar bar, AppliedPrice price) {
        switch (price) {
            case OPEN: return bar.getOpen();
            case HIGH: return bar.getHigh();
            case LOW: return bar.getLow();
            case MEDIAN_PRICE: return (bar.getHigh() + bar.getLow()) / 2;
            case TYPICAL_PRICE: return (bar.getHigh() + bar.getLow() + bar.getClose()) / 3;
            case WEIGHTED_CLOSE: return (bar.getHigh() + bar.getLow() + 2 * bar.getClose()) / 4;
            default: return bar.getClose();
        }
    }

    /** The average of the values, oldest first, of the kind given; the kinds not computed here are refused. */
    static double ma(double[] values, MaType type) throws JFException {
        switch (type) {
            case SMA: {
                double sum = 0;
                for (double value : values) {
                    sum += value;
                }
                return sum / values.length;
            }
            case EMA: {
                double k = 2.0 / (values.length + 1);
                double ema = values[0];
                for (int i = 1; i < values.length; i++) {
                    ema = values[i] * k + ema * (1 - k);
                }
                return ema;
            }
            case WMA: {
                double sum = 0;
                double weights = 0;
                for (int i = 0; i < values.length; i++) {
                    sum += values[i] * (i + 1);
                    weights += i + 1;
                }
                return sum / weights;
            }
            case TRIMA: {
                double sum = 0;
                double weights = 0;
                for (int i = 0; i < values.length; i++) {
                    double weight = Math.min(i + 1, values.length - i);
                    sum += values[i] * weight;
                    weights += weight;
                }
                return sum / weights;
            }
            default:
                throw new JFException("Moving average " + type + " is not available");
        }
    }
}
