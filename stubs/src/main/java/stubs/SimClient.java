// Stand-in for the platform's client (IClient): sign-in, strategies and captcha against the simulated server.
package stubs;

import com.dalralix.api.IStrategy;
import com.dalralix.api.system.IClient;
import com.dalralix.api.system.ISystemListener;
import com.dalralix.api.system.JFAuthenticationException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/** Sign-in stand-in: any non-empty user name and password are accepted, at any address; a PIN must be the captcha shown. */
public final class SimClient implements IClient {
    private static final List<SimClient> CLIENTS = new CopyOnWriteArrayList<>();
    private final Map<Long, SimContext> running = new ConcurrentHashMap<>();
    private volatile boolean connected;
    private volatile ISystemListener listener;
    private String user;
    private long nextProcessId = 1;
    private final Random random = new Random();
    private volatile String captcha;

    public SimClient() {
        CLIENTS.add(this);
    }

    public void connect(String url, String user, String password) throws Exception {
        connect(url, user, password, null);
    }

    public void connect(String url, String user, String password, String pin) throws Exception {
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
            throw new JFAuthenticationException("Invalid user name or password");
        }
        if (pin != null && !pin.equals(captcha)) {
            throw new JFAuthenticationException("Wrong PIN");
        }
        this.user = user;
        reconnect();
    }

    public boolean isConnected() {
        return connected;
    }

    public void reconnect() {
        if (user != null && !connected) {
            connected = true;
            TradingServer.get().execute(() -> {
                if (listener != null) {
                    listener.onConnect();
                }
            });
        }
    }

    public void disconnect() {
        for (Long processId : running.keySet()) {
            stopStrategy(processId);
        }
        drop();
    }

    /** The server loses this client: it is told through onDisconnect and may reconnect. */
    private void drop() {
        if (connected) {
            connected = false;
            TradingServer.get().execute(() -> {
                if (listener != null) {
                    listener.onDisconnect();
                }
            });
        }
    }

    /** The server drops every connected client, as when the network fails. */
    public static void dropAll() {
        for (SimClient client : CLIENTS) {
            client.drop();
        }
    }

    public void setSystemListener(ISystemListener listener) {
        this.listener = listener;
    }

    public synchronized long startStrategy(IStrategy strategy) {
        long processId = nextProcessId++;
        SimContext context = new SimContext(strategy, user, processId);
        running.put(processId, context);
        context.start();
        if (listener != null) {
            listener.onStart(processId);
        }
        return processId;
    }

    public void stopStrategy(long processId) {
        SimContext context = running.remove(processId);
        if (context != null) {
            context.stop();
            if (listener != null) {
                listener.onStop(processId);
            }
        }
    }

    /**
     * A fresh picture of four random digits, the PIN that the next connect with a PIN must give; the bottom strip
     * reads "reload" on the left and "cancel" on the right, where the PIN dialog takes its clicks.
     */
    public synchronized Image getCaptchaImage(String url) {
        captcha = String.format("%04d", random.nextInt(10000));
        BufferedImage image = captchaPicture(captcha);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.DARK_GRAY);
        g.setFont(g.getFont().deriveFont(12f));
        g.drawString("reload", 10, 112);
        g.drawString("cancel", 180, 112);
        g.dispose();
        return image;
    }

    /** The captcha's text in large dark type on a white picture. */
    public static BufferedImage captchaPicture(String text) {
        BufferedImage image = new BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 240, 120);
        g.setColor(Color.DARK_GRAY);
        g.setFont(g.getFont().deriveFont(32f));
        g.drawString(text, 80, 60);
        g.dispose();
        return image;
    }
}
