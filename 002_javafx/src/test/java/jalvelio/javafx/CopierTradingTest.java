package jalvelio.javafx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
    static TradeController trade;

    @BeforeClass
    public static void start() throws Exception {
        new java.io.File(System.getProperty("registry.file")).delete();
        CopierWindowTest.startCopier("S");
        String[] args = FixSessionTest.args("S");
        String[] withSymbol = java.util.Arrays.copyOf(args, 10);
        withSymbol[9] = "EUR/USD";
        peer = new FixPeer(withSymbol, "127.0.0.1", new PrintStream(FixSessionTest.received, true));
        assertTrue(FixSessionTest.peerSees("35=A|34=1|49=BRT", 5000));
        applyAccount();
        trade = MainJalveLioMSCopier.controller.getTradeController();
    }

    /** Enters the platform account on the Settings tab and applies it, which logs in and starts the strategy. */
    static void applyAccount() throws Exception {
        CopierWindowTest.onFx(() -> {
            JalveLioWidgetsController controller = MainJalveLioMSCopier.controller;
            CopierWindowTest.<TextField>field(controller, "txtJnlpUrl").setText("http://127.0.0.1/demo");
            CopierWindowTest.<TextField>field(controller, "txtUserName").setText("demo");
            CopierWindowTest.<TextField>field(controller, "txtPassword").setText("secret");
            controller.btnApplyClick(null);
            return null;
        });
    }

    /** The last report for this FIX order id that carries the given text, or null. */
    static String report(String clOrdId, String text, long millis) throws InterruptedException {
        Pattern line = Pattern.compile("received [^\\n]*\\|35=8\\|[^\\n]*\\|11=" + Pattern.quote(clOrdId) + "\\|[^\\n]*");
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            String found = null;
            synchronized (FixSessionTest.received) {
                Matcher m = line.matcher(FixSessionTest.received.toString());
                while (m.find()) {
                    if (m.group().contains(text)) {
                        found = m.group();
                    }
                }
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String tag(String message, int tag) {
        Matcher m = Pattern.compile("\\|" + tag + "=([^|]*)").matcher(message);
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void aLoginStartsTheStrategyAndQuotesStream() throws Exception {
        assertTrue(trade.getJalveLioStarted());
        assertTrue(trade.getClient().isConnected());
        assertTrue(FixSessionTest.peerSees("35=W", 5000));
        String quotes = FixSessionTest.received.toString();
        String quote = quotes.substring(quotes.indexOf("35=W"));
        quote = quote.substring(0, quote.indexOf('\n'));
        Matcher prices = Pattern.compile("55=EUR/USD\\|268=2\\|269=0\\|270=([0-9.]+)\\|269=1\\|270=([0-9.]+)\\|").matcher(quote);
        assertTrue(quote, prices.find());
        assertEquals(0.0001, Double.parseDouble(prices.group(2)) - Double.parseDouble(prices.group(1)), 1e-9);
    }

    @Test
    public void bMarketOrderIsFilledShownWithProfitLossAndClosed() throws Exception {
        peer.command("D 11=m1 55=EUR/USD 54=1 38=10 40=1");
        String filled = report("m1", "|39=2|150=F|", 5000);
        assertTrue(FixSessionTest.received.toString(), filled != null);
        assertTrue(Double.parseDouble(tag(filled, 6)) > 0);
        assertEquals(1, trade.getJFpositionsObservableList().size());
        JFOrder position = trade.getJFpositionsObservableList().get(0);
        Thread.sleep(1000);
        assertTrue(position.getClosePrice() > 0);
        assertEquals(Math.round((position.getClosePrice() - position.getPrice()) * 1e5) / 10.0, position.getProfitLossPips(), 1e-9);

        peer.command("F 11=m2 37=" + tag(filled, 721) + " 55=EUR/USD 54=2 38=10");
        assertTrue(report("m2", "58=closed by terminal", 5000) != null);
    }

    @Test
    public void cPendingOrderWaitsAndIsCancelled() throws Exception {
        peer.command("D 11=p1 55=EUR/USD 54=1 38=10 40=2 44=1.0 59=1");
        String opened = report("p1", "|39=0|", 5000);
        assertTrue(FixSessionTest.received.toString(), opened != null);
        Thread.sleep(500);
        assertEquals(1, trade.getJFordersObservableList().size());
        peer.command("F 11=p2 37=" + tag(opened, 37) + " 55=EUR/USD 54=1 38=10");
        assertTrue(FixSessionTest.received.toString(), report("p2", "|39=4|", 5000) != null);
    }

    @Test
    public void dTheSessionReconnectsAfterADrop() throws Exception {
        SimClient.dropAll();
        Thread.sleep(1000);
        assertTrue(trade.getClient().isConnected());
    }
    @Test
    public void eModifyMovesTheStopLossAndTakeProfit() throws Exception {
        peer.command("D 11=s1 55=EUR/USD 54=1 38=10 40=1 730=1.0 732=1.3");
        String filled = report("s1", "|39=2|150=F|", 5000);
        assertTrue(FixSessionTest.received.toString(), filled != null);
        String label = tag(filled, 721);
        peer.command("G 11=s2 37=" + label + " 55=EUR/USD 54=1 38=10 40=1 730=1.05 732=1.2");
        JFOrder order = null;
        for (JFOrder position : trade.getJFpositionsObservableList()) {
            if (position.getOrderJForexLabel().equals(label)) {
                order = position;
            }
        }
        for (int i = 0; i < 100 && order.getStopLossPrice() != 1.05; i++) {
            Thread.sleep(100);
        }
        assertEquals(1.05, order.getStopLossPrice(), 1e-9);
        assertEquals(1.2, order.getTakeProfitPrice(), 1e-9);
    }

    @Test
    public void fHistoryRequestIsAnsweredWithTheListStatus() throws Exception {
        peer.command("M 168=" + FuncVars.sdf.format(new java.util.Date(System.currentTimeMillis() - 3600_000)));
        assertTrue(FixSessionTest.peerSees("|35=N|", 15000));
    }

    @Test
    public void gAnOrderThePlatformNeverAnswersIsRejectedOnTimeOut() throws Exception {
        peer.command("D 11=x1 55=ABC/XYZ 54=1 38=10 40=1");
        assertTrue(FixSessionTest.received.toString(), report("x1", "|39=8|150=8|", 25000) != null);
    }
}
