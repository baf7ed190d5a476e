// Stand-in for the outside FIX program that the copier talks to: a FIX 4.4 peer on the quotes and trades channels.
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the copier's own nine arguments (side portQuotes portTrades user password senderQ targetQ senderT targetT),
 * then any symbols to ask quotes for before the trades channel opens (the copier subscribes them when its platform
 * session starts, which the trades logon sets going), and plays the other end: it connects to the copier on sides M and S and listens for it on the other sides
 * (at -Dfix.host, default 127.0.0.1), logs on to both channels with the ids swapped, answers test requests,
 * prints every message it receives (SOH shown as '|'), and sends what is typed, one message a line:
 * "V EUR/USD" (quote request), "D|G|F|M tag=value ..." (new order, modify, cancel/close, history, on the trades
 * channel), "5" (logout on both channels).
 */
public class FixPeer {
    private static final char SOH = '\u0001';
    private static final Pattern END = Pattern.compile("10=\\d{3}\u0001");
    private final Channel quotes;
    private final Channel trades;
    private final PrintStream log;
    private int requestId;

    final class Channel {
        final String sender;
        final String target;
        final Socket socket;
        private int seqNum;

        Channel(Socket socket, String sender, String target) {
            this.socket = socket;
            this.sender = sender;
            this.target = target;
        }

        synchronized void send(String type, String body) throws IOException {
            String stamp = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS") {{ setTimeZone(TimeZone.getTimeZone("UTC")); }}
                    .format(new Date());
            String inner = "35=" + type + SOH + "34=" + (++seqNum) + SOH + "49=" + sender + SOH + "56=" + target + SOH
                    + "52=" + stamp + SOH + body;
            String message = "8=FIX.4.4" + SOH + "9=" + inner.length() + SOH + inner;
            message += "10=" + checksum(message) + SOH;
            OutputStream out = socket.getOutputStream();
            out.write(message.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            log.println("sent " + socket.getPort() + ": " + message.replace(SOH, '|'));
        }

        void receive() {
            try {
                InputStream in = socket.getInputStream();
                StringBuilder buffer = new StringBuilder();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buffer.append(new String(chunk, 0, n, StandardCharsets.ISO_8859_1));
                    for (Matcher m = END.matcher(buffer); m.find(); m = END.matcher(buffer)) {
                        String message = buffer.substring(0, m.end());
                        buffer.delete(0, m.end());
                        log.println("received " + socket.getLocalPort() + ": " + message.replace(SOH, '|'));
                        answer(message);
                    }
                }
            } catch (IOException e) {
                log.println("channel closed: " + e.getMessage());
            }
        }

        private void answer(String message) throws IOException {
            if (message.contains(SOH + "35=1" + SOH)) {
                send("0", "");
            } else if (message.contains(SOH + "35=A" + SOH) && !loggedOn) {
                loggedOn = true;
                send("A", "98=0" + SOH + "108=30" + SOH);
            }
        }

        boolean loggedOn;
    }

    /** The sum of the message's characters before tag 10, modulo 256, in three digits. */
    public static String checksum(String messageBeforeTag10) {
        int sum = 0;
        for (char c : messageBeforeTag10.toCharArray()) {
            sum += c;
        }
        return String.format("%03d", sum % 256);
    }

    public FixPeer(String[] args, String host, PrintStream log) throws IOException {
        this.log = log;
        boolean acceptor = "MS".contains(args[0]);
        int portQuotes = Integer.parseInt(args[1]);
        int portTrades = Integer.parseInt(args[2]);
        quotes = open(acceptor, host, portQuotes, args[6], args[5], args);
        for (int i = 9; i < args.length; i++) {
            command("V " + args[i]);
        }
        trades = open(acceptor, host, portTrades, args[8], args[7], args);
    }

    /** One channel: connected to the copier on sides M and S, else taken from the copier's own connection. */
    private Channel open(boolean acceptor, String host, int port, String sender, String target, String[] args)
            throws IOException {
        Socket socket;
        if (acceptor) {
            socket = connectWhenOpen(host, port);
        } else {
            try (ServerSocket server = new ServerSocket(port)) {
                socket = server.accept();
            }
        }
        Channel channel = new Channel(socket, sender, target);
        Thread reader = new Thread(channel::receive, "fix-peer-" + port);
        reader.setDaemon(true);
        reader.start();
        if (acceptor) {
            channel.loggedOn = true;
            channel.send("A", "98=0" + SOH + "108=30" + SOH + "553=" + args[3] + SOH + "554=" + args[4] + SOH);
        }
        return channel;
    }

    /** The copier opens its trades port only after the quotes connection, so the peer tries for ten seconds. */
    private static Socket connectWhenOpen(String host, int port) throws IOException {
        for (int i = 0; ; i++) {
            try {
                return new Socket(host, port);
            } catch (IOException notYet) {
                if (i == 100) {
                    throw notYet;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
    }

    /** Sends one typed line; see the class comment for the forms. */
    public void command(String line) throws IOException {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("V") && words.length > 1) {
            quotes.send("V", "262=" + (++requestId) + SOH + "263=1" + SOH + "264=1" + SOH + "265=0" + SOH + "267=2" + SOH
                    + "269=0" + SOH + "269=1" + SOH + "146=1" + SOH + "55=" + words[1] + SOH);
        } else if (words[0].equals("5")) {
            quotes.send("5", "");
            trades.send("5", "");
        } else if (!words[0].isEmpty()) {
            StringBuilder body = new StringBuilder();
            for (int i = 1; i < words.length; i++) {
                body.append(words[i]).append(SOH);
            }
            trades.send(words[0], body.toString());
        }
    }

    public static void main(String[] args) throws IOException {
        FixPeer peer = new FixPeer(args, System.getProperty("fix.host", "127.0.0.1"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            peer.command(line);
        }
    }
}
