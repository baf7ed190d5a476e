/*
 * Runs the copier on side C against a FixPeer that listens on a newly chosen pair of ports. A
 * platform order placed through a second session must reach the peer as a new order (35=D). The
 * peer then fills the FIX position with an execution report. Closing the platform order must empty
 * both position tables and send the peer a sell (54=2). The ports in MainJalveLioMSCopier, the
 * received buffer in FixSessionTest and the terminal context in CopierMirrorTest are static state
 * that is shared with the other test classes.
 */
package jalvelio.javafx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

import stubs.FixPeer;

/** The copier on side C connects out to the stand-in peer and sends it the platform's orders, which the peer confirms. */
public class CopierInitiatorTest {

    @Test
    public void aPositionThePeerConfirmsStaysInTheTablesUntilItIsClosed() throws Exception {
        // Removing the registry file keeps settings applied by earlier runs from being read at
        // start.
        new java.io.File(System.getProperty("registry.file")).delete();
        // The ports are set before the peer is built, so the peer and the copier agree on them.
        // The trades port is always the quotes port plus one, the pair that freeOddPort found
        // free.
        MainJalveLioMSCopier.portQuotes = CopierWindowTest.freeOddPort();
        MainJalveLioMSCopier.portTrades = MainJalveLioMSCopier.portQuotes + 1;
        // The peer is built on a pool thread, so the test goes on to start the copier while the
        // peer is still being built.
        CompletableFuture<FixPeer> peer = CompletableFuture.supplyAsync(() -> {
            try {
                return new FixPeer(FixSessionTest.args("C"), "127.0.0.1", new PrintStream(FixSessionTest.received, true));
            } catch (java.io.IOException e) {
                // A supplier cannot throw a checked exception, so the IOException is wrapped here.
                // It comes back out of peer.get() inside an ExecutionException.
                throw new java.io.UncheckedIOException(e);
            }
        });
        Thread.sleep(500);
        CopierWindowTest.startCopier("C");
        CopierTradingTest.applyAccount();
        CopierMirrorTest.startTerminal();
        CopierMirrorTest.place("c1");
        assertTrue(FixSessionTest.received.toString(), FixSessionTest.peerSees("|35=D|", 5000));

        TradeController trade = MainJalveLioMSCopier.controller.getTradeController();
        CopierWindowTest.onFx(() -> null); // the tables' lists change on the JavaFX thread
        FIXOrder position = trade.getFIXpositionsObservableList().get(0);
        // The peer sends an execution report (35=8) for this position's order id, with 150=F
        // marking a fill.
        peer.get().command("8 11=" + position.getOrderID() + " 37=1 40=1 150=F");
        // This polls for up to 50 × 100 ms = 5 s.
        for (int i = 0; i < 50 && !position.getStatus().equals("FILLED"); i++) {
            Thread.sleep(100);
        }
        assertEquals("FILLED", position.getStatus());
        assertEquals(1, trade.getFIXpositionsObservableList().size());
        assertEquals(1, trade.getJFpositionsObservableList().size());

        // get() blocks until the strategy thread has run the close of c1.
        CopierMirrorTest.terminal.get().executeTask(() -> {
            CopierMirrorTest.terminal.get().getEngine().getOrder("c1").close();
            return null;
        }).get();
        for (int i = 0; i < 50 && !trade.getJFpositionsObservableList().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(trade.getFIXpositionsObservableList().isEmpty() && trade.getJFpositionsObservableList().isEmpty());
        // The close reaches the peer as a sell, 54=2.
        assertTrue(FixSessionTest.received.toString(), FixSessionTest.peerSees("|54=2|", 5000));
    }
}
