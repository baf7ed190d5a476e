/*
 * Checks how JFOrder turns pips into profit or loss in the account currency, and how prices are
 * rounded. The tests build fixed quotes as anonymous IHistory objects, which stand in for market
 * data when a conversion needs a rate.
 */
package jalvelio.javafx;

import static org.junit.Assert.assertEquals;

import com.dalralix.api.IHistory;
import com.dalralix.api.IOrder;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFCurrency;
import com.dalralix.api.LoadingOrdersListener;
import com.dalralix.api.LoadingProgressListener;

import java.util.List;

import org.junit.Test;

public class OrderRulesTest {

    @Test
    public void profitLossInQuoteCurrencyAccountIsPipsTimesPipValueTimesAmountLessCommission() {
        JFOrder order = new JFOrder(Instrument.EURUSD, "t", 1.1, "BUY", 1, 0.1, 0, 0);
        order.setProfitLossPips(10);
        order.setCommission(3);
        // The account currency is the quote currency, so no rate is needed and history is null: 10
        // pips come to 100 USD, and 100 - 3 commission = 97.
        assertEquals(97.0, order.computeProfitLoss(null, JFCurrency.getInstance("USD")), 1e-9);
    }

    @Test
    public void profitLossIsConvertedToTheAccountCurrency() {
        JFOrder base = new JFOrder(Instrument.EURUSD, "t", 1.2, "BUY", 1, 0.1, 0, 0);
        base.setClosePrice(1.25);
        base.setProfitLossPips(10);
        // EUR is the base currency, so the 100 USD are divided by the order's own close price and
        // no history is read: 100 / 1.25 = 80.
        assertEquals(80.0, base.computeProfitLoss(null, JFCurrency.getInstance("EUR")), 1e-9);

        IHistory history = new IHistory() {
            public ITick getLastTick(Instrument instrument) {
                // The test fails unless the GBP profit is converted through GBP/USD.
                assertEquals(Instrument.GBPUSD, instrument);
                return new ITick() {
                    public double getBid() { return 1.3; }
                    public double getAsk() { return 1.4; }
                    public long getTime() { return 0; }
                };
            }
            public List<IOrder> getOrdersHistory(Instrument instrument, long from, long to) { return null; }
            public void readOrdersHistory(Instrument instrument, long from, long to, LoadingOrdersListener orders,
                    LoadingProgressListener progress) { }
        };
        JFOrder cross = new JFOrder(Instrument.EURGBP, "t", 0.86, "BUY", 1, 0.1, 0, 0);
        cross.setProfitLossPips(10);
        // Only the bid is used: 100 GBP * 1.3 = 130 USD. With the ask of 1.4 the result would be
        // 140.
        assertEquals(130.0, cross.computeProfitLoss(history, JFCurrency.getInstance("USD")), 1e-9);

        // no CHF/JPY pair: 100 CHF through USD are 100 * USD/JPY / USD/CHF yen
        IHistory usd = new IHistory() {
            public ITick getLastTick(Instrument instrument) {
                // Every pair other than USD/JPY, including USD/CHF, quotes 0.8.
                double bid = instrument == Instrument.USDJPY ? 150 : 0.8;
                return new ITick() {
                    public double getBid() { return bid; }
                    public double getAsk() { return bid; }
                    public long getTime() { return 0; }
                };
            }
            public List<IOrder> getOrdersHistory(Instrument instrument, long from, long to) { return null; }
            public void readOrdersHistory(Instrument instrument, long from, long to, LoadingOrdersListener orders,
                    LoadingProgressListener progress) { }
        };
        JFOrder viaUsd = new JFOrder(Instrument.EURCHF, "t", 0.95, "BUY", 1, 0.1, 0, 0);
        viaUsd.setProfitLossPips(10);
        assertEquals(18750.0, viaUsd.computeProfitLoss(usd, JFCurrency.getInstance("JPY")), 1e-9);
    }

    @Test
    public void pricesAndPipsOnAnExactHalfAreRoundedUp() {
        assertEquals(1.10001, new JFOrder(Instrument.EURUSD, "t", 1.100005, "BUY", 1, 0.1, 0, 0).getPrice(), 0);
        // The double 0.15 lies just below 0.15. The expected 0.2 therefore shows that the rounding
        // treats it as an exact half.
        assertEquals(0.2, FuncVars.roundDecimal(0.15, 1), 0);
    }
}
