package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.GreedContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Timer;

/**
 * The platform clock: the server's time as last registered in GreedContext, moved on by the time
 * that has passed since; this machine's clock while none is registered. Its listeners are told
 * the time once a second on the event dispatch thread.
 */
public class ApplicationClock {

    private static final int TICK_MILLIS = 1000;

    private static final ApplicationClock INSTANCE = new ApplicationClock();

    private final List<ClockListener> listeners = new CopyOnWriteArrayList<>();
    private Long lastServerTime;
    private long lastServerTimeSeenAt;
    private Timer timer;

    private ApplicationClock() {
    }

    public static ApplicationClock getInstance() {
        return INSTANCE;
    }

    public synchronized Long getServerTime() {
        Long serverTime = GreedContext.getServerTime();
        long now = System.currentTimeMillis();
        if (serverTime == null) {
            return now;
        }
        if (!serverTime.equals(lastServerTime)) {
            lastServerTime = serverTime;
            lastServerTimeSeenAt = now;
        }
        return serverTime + (now - lastServerTimeSeenAt);
    }

    public synchronized void addClockListener(ClockListener listener) {
        listeners.add(listener);
        if (timer == null) {
            timer = new Timer(TICK_MILLIS, e -> fireTime());
            timer.start();
        }
    }

    private void fireTime() {
        Long time = getServerTime();
        for (ClockListener listener : listeners) {
            listener.updateTime(time);
        }
    }
}
