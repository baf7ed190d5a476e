/*
 * Starts the copier on side S and connects a FixPeer that asks EUR/USD quotes, then waits for the
 * logon. A trader then places a pending order and cancels it before the account is applied. The
 * tests run in name order and share peer, trade and filledLimit; f reads the limit that c fills,
 * and it also relies on the order cancelled at start. The helpers reports, report and tag pick out
 * execution reports and their fields from the text in FixSessionTest.received, where each message
 * is one line with '|' as the field separator.
 */
package jalvelio.javafx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalralix.api.IAccount;
import com.dalralix.api.IBar;
import com.dalralix.api.IContext;
import com.dalralix.api.IEngine.OrderCommand;
import com.dalralix.api.IMessage;
import com.dalralix.api.IOrder;
import com.dalralix.api.IStrategy;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.Period;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.scene.control.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.FixPeer;
import stubs.SimClient;

/**
 * The copier on side S with the stand-in peer and the stand-in trading server: the peer asks EUR/USD quotes, then
 * the platform account is entered and applied, which logs in and starts the strategy.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CopierTradingTest {
    static FixPeer peer;
    /**
     * trade is set only after applyAccount, once the copier has a trade controller.
     */
    static TradeController trade;
    /** The limit order that test c fills and closes, which the history answer gives as a closed position. */
    static String filledLimit;

    @BeforeClass
    public static void start() throws Exception {
        new java.io.File(System.getProperty("registry.file")).delete();
        CopierWindowTest.startCopier("S");
        String[] args = FixSessionTest.args("S");
        // index 9 of the widened arguments names the symbol the peer asks quotes for.
        String[] withSymbol = java.util.Arrays.copyOf(args, 10);
        withSymbol[9] = "EUR/USD";
        peer = new FixPeer(withSymbol, "127.0.0.1", new PrintStream(FixSessionTest.received, true));
        assertTrue(FixSessionTest.peerSees("35=A|34=1|49=BRT", 5000));
        cancelBeforeTheStart();
        applyAccount();
        trade = MainJalveLioMSCopier.controller.getTradeController();
    }

    /** A trader places a pending order on the platform and cancels it before the copier starts. */
    static void cancelBeforeTheStart() throws Exception {
        SimClient trader = new SimClient();
        trader.connect("http://127.0.0.1/demo", "trader", "secret");
        // The latch opens only once the cancel is confirmed. The order is therefore cancelled
        // before applyAccount starts the copier's strategy.
        CountDownLatch cancelled = new CountDownLatch(1);
        trader.startStrategy(new IStrategy() {
            public void onStart(IContext context) throws JFException {
                // This is a buy limit of 0.1 lot at 0.5, so it stays pending until close() cancels
                // it.
                IOrder order = context.getEngine().submitOrder("before1", Instrument.EURUSD, OrderCommand.BUYLIMIT, 0.1, 0.5, 0, 0, 0);
                order.waitForUpdate(IOrder.State.OPENED);
                order.close();
                order.waitForUpdate(IOrder.State.CANCELED);
                cancelled.countDown();
            }
            public void onTick(Instrument instrument, ITick tick) { }
            public void onBar(Instrument instrument, Period period, IBar askBar, IBar bidBar) { }
            public void onMessage(IMessage message) { }
            public void onAccount(IAccount account) { }
            public void onStop() { }
        });
        // The test fails unless the cancel is confirmed within 5 s. The trader's session is then
        // dropped.
        assertTrue(cancelled.await(5, TimeUnit.SECONDS));
        trader.disconnect();
    }

    /** Enters the platform account on the Settings tab and applies it, which logs in and starts the strategy. */
    static void applyAccount() throws Exception {
        // The controls are changed on the JavaFX thread, and onFx waits until that work is done.
        CopierWindowTest.onFx(() -> {
            JalveLioWidgetsController controller = MainJalveLioMSCopier.controller;
            CopierWindowTest.<TextField>field(controller, "txtJnlpUrl").setText("http://127.0.0.1/demo");
            CopierWindowTest.<TextField>field(controller, "txtUserName").setText("demo");
            CopierWindowTest.<TextField>field(controller, "txtPassword").setText("secret");
            controller.btnApplyClick(null);
            return null;
        });
    }

    /** The reports received so far for this FIX order id that carry the given text. */
    static List<String> reports(String clOrdId, String text) {
        // One match is one line that starts with "received" and holds both a 35=8 field and an
        // 11=<clOrdId> field. [^\n]* keeps each match within its line, and Pattern.quote makes the
        // id match literally.
        Pattern line = Pattern.compile("received [^\\n]*\\|35=8\\|[^\\n]*\\|11=" + Pattern.quote(clOrdId) + "\\|[^\\n]*");
        List<String> found = new ArrayList<>();
        // This locks the same monitor that ByteArrayOutputStream's synchronized writes use, so the
        // peer cannot append while the text is read.
        synchronized (FixSessionTest.received) {
            Matcher m = line.matcher(FixSessionTest.received.toString());
            while (m.find()) {
                if (m.group().contains(text)) {
                    found.add(m.group());
                }
            }
        }
        return found;
    }

    /** The last report for this FIX order id that carries the given text, or null. */
    static String report(String clOrdId, String text, long millis) throws InterruptedException {
        // Polls every 50 ms until the time runs out and returns the newest match. With millis set
        // to 100, about two polls are made.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            List<String> found = reports(clOrdId, text);
            if (!found.isEmpty()) {
                return found.get(found.size() - 1);
            }
        }
        return null;
    }

    static String tag(String message, int tag) {
        // The leading '|' and the '=' mean that a search for tag 6 never matches |60=. For
        // example, tag("|35=8|37=12|", 37) gives "12". A tag that is absent gives null.
        Matcher m = Pattern.compile("\\|" + tag + "=([^|]*)").matcher(message);
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void aLoginStartsTheStrategyAndQuotesStream() throws Exception {
        assertTrue(trade.getJalveLioStarted());
        assertTrue(trade.getClient().isConnected());
        // Waits for the first market data message, 35=W.
        assertTrue(FixSessionTest.peerSees("35=W", 5000));
        String quotes = FixSessionTest.received.toString();
        String quote = quotes.substring(quotes.indexOf("35=W"));
        quote = quote.substring(0, quote.indexOf('\n'));
        // The message must carry two entries (268=2): first a bid (269=0), then an offer (269=1),
        // each with its price in 270.
        Matcher prices = Pattern.compile("55=EUR/USD\\|268=2\\|269=0\\|270=([0-9.]+)\\|269=1\\|270=([0-9.]+)\\|").matcher(quote);
        assertTrue(quote, prices.find());
        // The offer minus the bid must come to 0.0001.
        assertEquals(0.0001, Double.parseDouble(prices.group(2)) - Double.parseDouble(prices.group(1)), 1e-9);
    }

    /** The platform order of this label among those the copier keeps for the history answer. */
    static IOrder historyOrder(String label) {
        IOrder found = null;
        for (IOrder order : trade.getHistOrdersMap().get(Instrument.EURUSD)) {
            // Any match replaces the one found before it, so the last order with this label wins.
            found = order.getLabel().equals(label) ? order : found;
        }
        return found;
    }

    @Test
    public void bMarketOrderIsFilledShownWithProfitLossAndClosedInTwoParts() throws Exception {
        List<Boolean> changesOnFxThread = new ArrayList<>();
        CopierWindowTest.onFx(() -> {
            // The listener is added on the JavaFX thread. For each change, it records whether that
            // change arrived on that thread.
            trade.getJFpositionsObservableList().addListener((ListChangeListener<JFOrder>) change -> {
                while (change.next()) {
                    changesOnFxThread.add(Platform.isFxApplicationThread());
                }
            });
            return null;
        });
        peer.command("D 11=m1 55=EUR/USD 54=1 38=20 40=1");
        String filled = report("m1", "|39=2|150=F|", 5000);
        assertTrue(FixSessionTest.received.toString(), filled != null);
        // Reports go out on the trade session, from BRT to PEERT as startCopier sets them.
        assertTrue(filled, filled.contains("|49=BRT|56=PEERT|"));
        assertTrue(Double.parseDouble(tag(filled, 6)) > 0);
        CopierWindowTest.onFx(() -> null); // the tables' lists change on the JavaFX thread
        assertEquals(1, trade.getJFpositionsObservableList().size());
        JFOrder position = trade.getJFpositionsObservableList().get(0);
        // The second's wait lets ticks set the position's close price.
        Thread.sleep(1000);
        assertTrue(position.getClosePrice() > 0);
        // Pips are the price difference × 1e5, rounded, then ÷ 10. For example, an open price of
        // 1.10000 and a close price of 1.10012 give round(12) / 10 = 1.2 pips.
        assertEquals(Math.round((position.getClosePrice() - position.getPrice()) * 1e5) / 10.0, position.getProfitLossPips(), 1e-9);

        // Closes 5 of the 20 units, with the position named by the label that the fill carried in
        // tag 721.
        peer.command("F 11=m3 37=" + tag(filled, 721) + " 55=EUR/USD 54=2 38=5");
        String part = report("m3", "|39=2|150=F|", 5000);
        assertTrue(FixSessionTest.received.toString(), part != null && part.contains("|38=5.0|"));
        // The partial close must be priced at the platform order's close price as the history
        // keeps it.
        assertEquals(historyOrder(tag(filled, 721)).getClosePrice(), Double.parseDouble(tag(part, 6)), 1e-9);
        // 15 units, or 1.5 lots, stay open, which gives a commission of 1.5 × 35 = 52.5.
        assertEquals(1.5 * 35, position.getCommission(), 1e-9);

        peer.command("F 11=m2 37=" + tag(filled, 721) + " 55=EUR/USD 54=2 38=15");
        String closed = report("m2", "|39=2|150=F|", 5000);
        assertTrue(FixSessionTest.received.toString(), closed != null);
        Thread.sleep(500);
        // After half a second, m2 must still have exactly one fill report.
        assertEquals(1, reports("m2", "|39=2|150=F|").size());
        assertEquals(historyOrder(tag(filled, 721)).getClosePrice(), Double.parseDouble(tag(closed, 6)), 1e-9);
        // Exactly two table changes, the open and the removal, and both on the JavaFX thread.
        assertEquals(List.of(true, true), changesOnFxThread);
    }

    @Test
    public void cPendingOrderWaitsAndIsCancelled() throws Exception {
        // A buy limit at 1.0 waits, so only its acceptance (39=0) is expected.
        peer.command("D 11=p1 55=EUR/USD 54=1 38=10 40=2 44=1.0 59=1");
        String opened = report("p1", "|39=0|", 5000);
        assertTrue(FixSessionTest.received.toString(), opened != null);
        Thread.sleep(500);
        assertEquals(1, trade.getJFordersObservableList().size());
        // The pending row's position id must consist only of digits.
        assertTrue(trade.getJFordersObservableList().get(0).getPositionJForexID().matches("\\d+"));
        // A modify that keeps ClOrdID p1 moves the limit to 1.01. The answer carries 44=1.01.
        peer.command("G 11=p1 37=" + tag(opened, 37) + " 55=EUR/USD 54=1 38=10 40=2 44=1.01");
        assertTrue(FixSessionTest.received.toString(), report("p1", "|44=1.01|", 5000) != null);
        // An F sent for a working order cancels it, answered with 39=4.
        peer.command("F 11=p2 37=" + tag(opened, 37) + " 55=EUR/USD 54=1 38=10");
        assertTrue(FixSessionTest.received.toString(), report("p2", "|39=4|", 5000) != null);

        // A limit through the price fills at the next tick, right after its acceptance, while the JavaFX thread is
        // busy for a second from the time the order is listed in its table.
        ListChangeListener<FIXOrder> busy = change -> Platform.runLater(() -> {
            // Each change to the FIX orders table posts a one-second sleep to the JavaFX thread.
            // The fill of p3 therefore arrives while the thread is still busy.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        });
        CopierWindowTest.onFx(() -> {
            trade.getFIXordersObservableList().addListener(busy);
            return null;
        });
        // A buy limit at 2.0 fills at the next tick after it is accepted.
        peer.command("D 11=p3 55=EUR/USD 54=1 38=10 40=2 44=2.0 59=1");
        String filled = report("p3", "|39=2|", 5000);
        assertTrue(FixSessionTest.received.toString(), filled != null);
        // The listener is removed, so the later tests are not slowed by it.
        CopierWindowTest.onFx(() -> {
            trade.getFIXordersObservableList().removeListener(busy);
            return null;
        });
        // Once filled it is a position: modified and closed as one, in part, then the rest.
        filledLimit = tag(filled, 37);
        // Once p3 is filled, a modify sets its stop loss to 1.05. The answer comes under p3, the
        // order's first ClOrdID.
        peer.command("G 11=p4 37=" + filledLimit + " 55=EUR/USD 54=1 38=10 40=2 730=1.05");
        assertTrue(FixSessionTest.received.toString(), report("p3", "|730=1.05|", 8000) != null);
        // Closes 4 of the 10 units, then the other 6 in the next step.
        peer.command("F 11=p6 37=" + filledLimit + " 55=EUR/USD 54=2 38=4");
        String part = report("p6", "|39=2|150=F|", 5000);
        assertTrue(FixSessionTest.received.toString(), part != null && part.contains("|38=4.0|"));
        peer.command("F 11=p5 37=" + filledLimit + " 55=EUR/USD 54=2 38=6");
        assertTrue(FixSessionTest.received.toString(), report("p5", "|39=2|150=F|", 5000) != null);
        Thread.sleep(500);
        // With all 10 units closed, the position must be gone from the platform table.
        assertTrue(trade.getJForderInList(filledLimit, "", 1) == null);
    }

    @Test
    public void dTheSessionReconnectsAfterADrop() throws Exception {
        // Every simulated session is dropped, and within a second the client must be connected
        // again.
        SimClient.dropAll();
        Thread.sleep(1000);
        assertTrue(trade.getClient().isConnected());
    }
    @Test
    public void eModifyMovesTheStopLossAndTakeProfit() throws Exception {
        // A market buy with a stop loss of 1.0 and a take profit of 1.3.
        peer.command("D 11=s1 55=EUR/USD 54=1 38=10 40=1 730=1.0 732=1.3");
        String filled = report("s1", "|39=2|150=F|", 5000);
        assertTrue(FixSessionTest.received.toString(), filled != null);
        String label = tag(filled, 721);
        CopierWindowTest.onFx(() -> null); // the tables' lists change on the JavaFX thread
        // The modify names the position by the label from tag 721.
        peer.command("G 11=s2 37=" + label + " 55=EUR/USD 54=1 38=10 40=1 730=1.05 732=1.2");
        JFOrder order = null;
        for (JFOrder position : trade.getJFpositionsObservableList()) {
            if (position.getOrderJForexLabel().equals(label)) {
                order = position;
            }
        }
        // Polls for up to 100 × 100 ms = 10 s for the new stop loss to arrive.
        for (int i = 0; i < 100 && order.getStopLossPrice() != 1.05; i++) {
            Thread.sleep(100);
        }
        assertEquals(1.05, order.getStopLossPrice(), 1e-9);
        assertEquals(1.2, order.getTakeProfitPrice(), 1e-9);
        String modified = report("s1", "|730=1.05|", 5000);
        // The answer is reported under s1 and keeps side, order type, both new prices and the
        // status fields in this order.
        assertTrue(FixSessionTest.received.toString(), modified != null && modified.contains("|54=1|40=1|730=1.05|732=1.2|39=0|150=0|"));
    }

    @Test
    public void fHistoryRequestIsAnsweredWithTheListStatus() throws Exception {
        // Tag 168 is set to one hour ago, formatted by FuncVars.sdf, which startCopier has set to
        // UTC.
        peer.command("M 168=" + FuncVars.sdf.format(new java.util.Date(System.currentTimeMillis() - 3600_000)));
        // The history answer ends with a list status (35=N), which is given up to 15 s.
        assertTrue(FixSessionTest.peerSees("|35=N|", 15000));
        String all = FixSessionTest.received.toString();
        Matcher closed = Pattern.compile("\\|54=(\\d)\\|[^\\n]*\\|198=HISTORY\\|").matcher(all);
        // The first history report must be a buy, and it must come before the list status.
        assertTrue(all, closed.find() && closed.group(1).equals("1") && closed.start() < all.indexOf("|35=N|"));
        // the answer gives the label's digits
        Matcher limit = Pattern.compile("\\|37=" + filledLimit.replaceAll("\\D", "") + "\\|[^\\n]*\\|198=HISTORY\\|").matcher(all);
        // The limit that c filled must appear as filled, 39=2 with 150=F.
        assertTrue(all, limit.find() && limit.group().contains("|39=2|150=F|"));
        // the order cancelled before the start is no closed order: nothing working is in the answer
        assertFalse(all, Pattern.compile("\\|39=0\\|[^\\n]*\\|198=HISTORY\\|").matcher(all).find());
        peer.command("1"); // the answer to this test request ends anything the history answer left unfinished
        Thread.sleep(1000);
        assertFalse(FixSessionTest.received.toString(), FixSessionTest.received.toString().contains("<LENGTH>"));
    }

    @Test
    public void gAnOrderThePlatformNeverAnswersIsRejectedOnTimeOut() throws Exception {
        // ABC/XYZ is a symbol the platform never answers. Only the copier's own time-out can
        // produce the rejection (39=8, 150=8), so the wait is 25 s.
        peer.command("D 11=x1 55=ABC/XYZ 54=1 38=10 40=1");
        String rejected = report("x1", "|39=8|150=8|", 25000);
        assertTrue(FixSessionTest.received.toString(), rejected != null && rejected.contains("|49=BRT|56=PEERT|"));
    }

    @Test
    public void hAPeerLoggingOnAgainKeepsItsQuotesOncePerTick() throws Exception {
        // A second peer logs on with its own buffer, so only its quotes are read.
        ByteArrayOutputStream again = new ByteArrayOutputStream();
        String[] args = java.util.Arrays.copyOf(FixSessionTest.args("S"), 10);
        args[9] = "EUR/USD";
        new FixPeer(args, "127.0.0.1", new PrintStream(again, true));
        Thread.sleep(3000);
        List<String> times = new ArrayList<>();
        Matcher quote = Pattern.compile("35=W\\|[^\\n]*\\|52=([^|]*)").matcher(again.toString());
        while (quote.find()) {
            times.add(quote.group(1));
        }
        // Quotes must have arrived, and no two may share a sending time (tag 52). Two quotes with
        // the same time would mean one tick was sent twice.
        assertTrue(again.toString(), !times.isEmpty() && new HashSet<>(times).size() == times.size());
    }
}
