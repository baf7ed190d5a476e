package jalvelio.javafx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.Queue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.FixPeer;

/** The copier as FIX acceptor (side S) with the stand-in peer on real sockets, no platform account set. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FixSessionTest {
    static final ByteArrayOutputStream received = new ByteArrayOutputStream();
    static FixPeer peer;

    static boolean peerSees(String text, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            synchronized (received) {
                if (received.toString().contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String[] args(String side) {
        return new String[] {side, String.valueOf(MainJalveLioMSCopier.portQuotes),
                String.valueOf(MainJalveLioMSCopier.portTrades), "user1", "password1", "BRQ", "PEERQ", "BRT", "PEERT"};
    }

    @BeforeClass
    public static void start() throws Exception {
        new java.io.File(System.getProperty("registry.file")).delete();
        CopierWindowTest.startCopier("S");
        peer = new FixPeer(args("S"), "127.0.0.1", new PrintStream(received, true));
    }

    @Test
    public void logonIsAnsweredOnBothChannelsAndHeartbeatsFollow() throws Exception {
        assertTrue(peerSees("received", 5000));
        assertTrue(peerSees("35=A|34=1|49=BRQ|56=PEERQ", 5000));
        assertTrue(peerSees("35=A|34=1|49=BRT|56=PEERT", 5000));
        assertTrue(peerSees("35=0|34=2|49=BRT|56=PEERT", 6000));
    }

    @Test
    public void aMessageForOtherIdsIsNotActedOn() throws Exception {
        assertTrue(peerSees("49=BRQ|56=PEERQ", 5000));
        ClientSocketHandler quotes = MainJalveLioMSCopier.controller.getTradeController().getQuoteHandlers().get(0);
        Queue<String> queue = new LinkedList<>();
        String inner = "35=V\u000134=9\u000149=PEERQ\u000156=SOMEONE\u000152=20260101-00:00:00.000\u0001262=7\u000155=GBP/USD\u0001";
        String message = "8=FIX.4.4\u00019=" + inner.length() + "\u0001" + inner;
        queue.offer(message + "10=" + FixPeer.checksum(message) + "\u0001");
        quotes.readMessage(queue, quotes.getPort());
        assertFalse(MainJalveLioMSCopier.controller.getTradeController().getServerSocketQuotes().getInstrumentTable().containsKey("GBP/USD"));
        peer.command("V GBP/USD");
        Thread.sleep(500);
        assertTrue(MainJalveLioMSCopier.controller.getTradeController().getServerSocketQuotes().getInstrumentTable().containsKey("GBP/USD"));
    }

    /** A message from the peer's trades ids, with its length and checksum; '|' stands for the separator. */
    private static byte[] fromPeer(String body) {
        String inner = body.replace('|', '\u0001') + "49=PEERT\u000156=BRT\u000152=20260101-00:00:00.000\u0001";
        String message = "8=FIX.4.4\u00019=" + inner.length() + "\u0001" + inner;
        return (message + "10=" + FixPeer.checksum(message) + "\u0001").getBytes();
    }

    /** What the copier sent on the socket within the time, separators shown as '|'. */
    private static String answer(Socket socket, String expected, long millis) throws IOException {
        StringBuilder text = new StringBuilder();
        byte[] chunk = new byte[4096];
        for (long end = System.currentTimeMillis() + millis; !text.toString().contains(expected) && System.currentTimeMillis() < end; ) {
            try {
                int n = socket.getInputStream().read(chunk);
                text.append(new String(chunk, 0, Math.max(n, 0)).replace('\u0001', '|'));
            } catch (SocketTimeoutException e) {
                // nothing more came
            }
        }
        return text.toString();
    }

    @Test
    public void yASessionTradesOnlyWithThePasswordNumbersItsMessagesInTurnAndIsDroppedWhenReset() throws Exception {
        TradeController trade = MainJalveLioMSCopier.controller.getTradeController();
        try (Socket socket = new Socket("127.0.0.1", MainJalveLioMSCopier.portTrades)) {
            socket.setSoTimeout(200);
            socket.getOutputStream().write(fromPeer("35=A|34=1|98=0|108=30|554=wrong|"));
            String refused = answer(socket, "58=Sender and/or Target and/or Password mismatch|10=", 5000);
            assertTrue(refused, refused.matches("8=FIX\\.4\\.4\\|9=\\d+\\|35=5\\|.*\\|10=\\d{3}\\|"));
            // not logged on: a test request gets no heartbeat
            socket.getOutputStream().write(fromPeer("35=1|34=2|"));
            assertEquals("", answer(socket, "35=0", 1000));

            socket.getOutputStream().write(fromPeer("35=A|34=3|98=0|108=30|554=password1|"));
            assertTrue(answer(socket, "35=A|34=1|", 5000).contains("35=A|34=1|"));
            ClientSocketHandler session = trade.getTradeHandlers().get(0);
            // a request with a wrong number is skipped, and the session goes on
            socket.getOutputStream().write(fromPeer("35=V|34=4|262=x|55=USD/CAD|"));
            socket.getOutputStream().write(fromPeer("35=1|34=5|"));
            assertTrue(answer(socket, "35=0|34=2|", 5000).contains("35=0|34=2|"));
            session.timeTestRequest();
            assertTrue(answer(socket, "35=0|34=3|", 5000).contains("35=0|34=3|"));

            socket.setSoLinger(true, 0);
            socket.close();
            for (int i = 0; i < 50 && trade.getTradeHandlers().contains(session); i++) {
                Thread.sleep(100);
            }
            assertFalse(trade.getTradeHandlers().contains(session));
        }
    }

    @Test
    public void zLogoutEndsBothChannels() throws Exception {
        assertTrue(peerSees("49=BRT|56=PEERT", 5000));
        peer.command("5");
        TradeController trade = MainJalveLioMSCopier.controller.getTradeController();
        // the handler may wait up to 10 s for a running heartbeat while it stops the timer
        for (int i = 0; i < 150 && !(trade.getQuoteHandlers().isEmpty() && trade.getTradeHandlers().isEmpty()); i++) {
            Thread.sleep(100);
        }
        assertTrue(trade.getQuoteHandlers().isEmpty());
        assertTrue(trade.getTradeHandlers().isEmpty());
    }
}
