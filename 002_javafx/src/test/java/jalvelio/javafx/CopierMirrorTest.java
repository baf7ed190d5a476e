/*
 * Before the side-M copier starts, a second platform session opens "closed1" and closes it again,
 * then leaves "before1" open. A FixPeer asking EUR/USD quotes then logs on, and the account is
 * applied. The tests run in name order, and b to e share the platform order live1, which b places,
 * so each test depends on the ones before it. Results are read from the text the peer has
 * received, through the helpers in CopierTradingTest and FixSessionTest.
 */
package jalvelio.javafx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.api.IAccount;
import com.dalralix.api.IBar;
import com.dalralix.api.IContext;
import com.dalralix.api.IEngine;
import com.dalralix.api.IMessage;
import com.dalralix.api.IStrategy;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.Period;
import com.dalralix.api.system.ClientFactory;
import com.dalralix.api.system.IClient;

import java.io.PrintStream;
import java.util.concurrent.CompletableFuture;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.FixPeer;

/**
 * The copier on side M: another session on the same account trades on the platform, and the copier reports what
 * was open when it started and mirrors what happens after to the FIX peer.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CopierMirrorTest {
    /**
     * This future completes when the second session's strategy starts. Every terminal.get() blocks
     * until then, and CopierInitiatorTest reuses it.
     */
    static final CompletableFuture<IContext> terminal = new CompletableFuture<>();

    @BeforeClass
    public static void start() throws Exception {
        new java.io.File(System.getProperty("registry.file")).delete();
        startTerminal();
        // closed1 is opened and closed before the copier starts, so before1 is the only order of
        // this session still open when it does. The sleeps give the platform time to apply each
        // step.
        place("closed1");
        Thread.sleep(300);
        terminal.get().executeTask(() -> {
            terminal.get().getEngine().getOrder("closed1").close();
            return null;
        }).get();
        Thread.sleep(300);
        place("before1");
        Thread.sleep(500);

        CopierWindowTest.startCopier("M");
        // copyOf widens the arguments to ten entries, and index 9 carries the symbol the peer asks
        // quotes for.
        String[] args = java.util.Arrays.copyOf(FixSessionTest.args("M"), 10);
        args[9] = "EUR/USD";
        peer = new FixPeer(args, "127.0.0.1", new PrintStream(FixSessionTest.received, true));
        // This waits for the copier's first logon on the trade session: 35=A with sequence number
        // 1 and sender BRT, the FIXSenderT that startCopier sets.
        assertTrue(FixSessionTest.peerSees("35=A|34=1|49=BRT", 5000));
        CopierTradingTest.applyAccount();
    }

    /** Another session on the same account, as a trader at the platform. */
    static void startTerminal() throws Exception {
        IClient other = new ClientFactory().getDefaultInstance();
        other.connect("http://127.0.0.1/demo", "trader", "secret");
        other.startStrategy(new IStrategy() {
            // Completing the future here hands the strategy's context to place() and to the tests.
            public void onStart(IContext context) { terminal.complete(context); }
            public void onTick(Instrument instrument, ITick tick) { }
            public void onBar(Instrument instrument, Period period, IBar askBar, IBar bidBar) { }
            public void onMessage(IMessage message) { }
            public void onAccount(IAccount account) { }
            public void onStop() { }
        });
    }

    static FixPeer peer;

    /**
     * Submits a buy of 0.5 EURUSD with the given label. The order is submitted on the strategy
     * thread through executeTask, and get() waits until that task has run.
     */
    static void place(String label) throws Exception {
        IContext context = terminal.get();
        context.executeTask(() -> context.getEngine().submitOrder(label, Instrument.EURUSD, IEngine.OrderCommand.BUY,
                0.5, 0, 5, 0, 0, 0, "")).get();
    }

    @Test
    public void anOrderOpenAtTheStartIsReportedAsSession() throws Exception {
        assertTrue(FixSessionTest.received.toString(), FixSessionTest.peerSees("|198=SESSION|", 8000));
    }

    @Test
    public void bAPlatformOrderIsMirroredToThePeer() throws Exception {
        // Waiting for the SESSION report again keeps b from placing live1 while the copier is
        // still reporting the orders it found at start.
        assertTrue(FixSessionTest.peerSees("|198=SESSION|", 8000));
        place("live1");
        String id = terminal.get().getEngine().getOrder("live1").getId();
        // Mirrored reports use the platform order id as tag 11. The 0.5 lots appear as 38=5.0, so
        // one FIX unit is 0.1 lot.
        assertTrue(FixSessionTest.received.toString(), CopierTradingTest.report(id, "|38=5.0|21=1|54=1|", 5000) != null);
    }

    @Test
    public void cAPeerOrderIsConfirmedAsOnSideSAndShownInBothTables() throws Exception {
        peer.command("D 11=pm1 55=EUR/USD 54=1 38=20 40=1");
        // The fill must carry an average price in tag 6.
        String filled = CopierTradingTest.report("pm1", "|39=2|150=F|", 5000);
        assertTrue(FixSessionTest.received.toString(), filled != null && filled.contains("|6="));
        // Platform.runLater runs tasks in the order they were posted. Waiting for this empty task
        // therefore lets the table updates queued before it finish.
        CopierWindowTest.onFx(() -> null); // the tables' lists change on the JavaFX thread
        TradeController trade = MainJalveLioMSCopier.controller.getTradeController();
        // Both tables are looked up by the platform label that the fill carries in tag 37.
        assertTrue(trade.getJForderInList(CopierTradingTest.tag(filled, 37), "", 1) != null);
        assertTrue(trade.getFIXorderInList(CopierTradingTest.tag(filled, 37), "pm1", 1) != null);
        peer.command("F 11=pf1 37=" + CopierTradingTest.tag(filled, 37) + " 55=EUR/USD 54=2 38=20");
        assertTrue(FixSessionTest.received.toString(), CopierTradingTest.report("pm1", "|54=2|", 5000) != null);
    }

    @Test
    public void cbAPeersLimitFilledAtABetterPriceShowsItsFillPriceAndIsClosedAsAPosition() throws Exception {
        // This is a buy limit at 2.0 with 59=1, which FuncVars.timeInForceMap names GTC.
        peer.command("D 11=pl1 55=EUR/USD 54=1 38=10 40=2 44=2.0 59=1");
        assertTrue(FixSessionTest.received.toString(), CopierTradingTest.report("pl1", "|39=2|", 5000) != null);
        // The acceptance report (39=0) was sent before the fill, so a 100 ms wait is enough to
        // find it.
        String label = CopierTradingTest.tag(CopierTradingTest.report("pl1", "|39=0|", 100), 37);
        TradeController trade = MainJalveLioMSCopier.controller.getTradeController();
        // Both tables must show the platform's actual open price, not the limit of 2.0.
        double fillPrice = terminal.get().getEngine().getOrder(label).getOpenPrice();
        assertEquals(fillPrice, trade.getJForderInList(label, "", 1).getPrice(), 1e-9);
        assertEquals(fillPrice, trade.getFIXorderInList(label, "pl1", 1).getOpenPrice(), 1e-9);
        peer.command("F 11=pl2 37=" + label + " 55=EUR/USD 54=2 38=10");
        assertTrue(FixSessionTest.received.toString(), CopierTradingTest.report("pl1", "|54=2|", 5000) != null);
        Thread.sleep(500);
        assertTrue(trade.getJForderInList(label, "", 1) == null && trade.getFIXorderInList(label, "pl1", 1) == null);
    }

    @Test
    public void dModifiesKeepTheSideAndAPeersModifyIsAnsweredOnce() throws Exception {
        terminal.get().executeTask(() -> {
            terminal.get().getEngine().getOrder("live1").setStopLossPrice(1.01);
            return null;
        }).get();
        String id = terminal.get().getEngine().getOrder("live1").getId();
        // A modify made on the platform is reported under the platform id with "0" appended, and
        // it must keep the buy side, 54=1.
        String mirrored = CopierTradingTest.report(id + "0", "|730=1.01|", 5000);
        assertTrue(FixSessionTest.received.toString(), mirrored != null && mirrored.contains("|54=1|"));

        peer.command("G 11=gm1 37=live1 55=EUR/USD 54=1 38=5 40=1 730=1.02 732=1.2");
        assertTrue(FixSessionTest.received.toString(), CopierTradingTest.report(id + "0", "|730=1.02|", 8000) != null);
        // After a further second, there must still be only one report carrying 730=1.02, so the
        // peer's modify is answered once.
        Thread.sleep(1000);
        assertEquals(1, CopierTradingTest.reports(id + "0", "|730=1.02|").size());
    }

    @Test
    public void eAPeersCloseOfAMirroredPositionIsReportedAsAClose() throws Exception {
        String id = terminal.get().getEngine().getOrder("live1").getId();
        // Closing 38=2 removes 0.2 lot from live1's 0.5. The 0.3 left gives a commission of 0.3 ×
        // 35 = 10.5.
        peer.command("F 11=fp1 37=live1 55=EUR/USD 54=2 38=2");
        assertTrue(FixSessionTest.received.toString(), CopierTradingTest.report(id, "|38=2.0|21=1|54=2|", 5000) != null);
        Thread.sleep(500);
        TradeController trade = MainJalveLioMSCopier.controller.getTradeController();
        assertEquals(0.3, trade.getJForderInList("live1", id, 1).getAmount(), 1e-9);
        assertEquals(0.3 * 35, trade.getJForderInList("live1", id, 1).getCommission(), 1e-9);
        // The remaining 3 units close live1, so it leaves both tables.
        peer.command("F 11=fm1 37=live1 55=EUR/USD 54=2 38=3");
        assertTrue(FixSessionTest.received.toString(), CopierTradingTest.report(id, "|38=3.0|21=1|54=2|", 5000) != null);
        Thread.sleep(500);
        assertTrue(trade.getJForderInList("live1", id, 1) == null && trade.getFIXorderInList("live1", id, 1) == null);
    }
}
