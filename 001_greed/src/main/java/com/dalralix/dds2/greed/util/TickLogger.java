/*
 * Samples EUR/USD ticks to measure how far the local clock runs ahead of each tick's creation
 * time, and sends the samples as one text block to the local log message queue. A single instance
 * is created by init and fetched with getInstance. tryToEnable turns sampling on from a property
 * and starts a one-shot five-minute timer. When that timer fires, sampling stops and a per-second
 * timer takes over, reopening sampling at minutes 0 and 30 and closing and flushing at minutes 5
 * and 35. All of this ends, with a final flush, a day after the first enable.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.dds4.transport.msg.system.CurrencyMarket;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.dalralix.login.controller.LocalLogMessageQueue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TickLogger {

    private static final Logger LOGGER = LoggerFactory.getLogger(TickLogger.class);

    /**
     * Set once by init; a second init is rejected and the first instance stays.
     */
    private static TickLogger INSTANCE = null;

    /**
     * Both formatters are static and shared, and the constructor sets their zones (default and
     * UTC), so their output depends on init having run.
     */
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    private static SimpleDateFormat DATE_FORMAT_UTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

    private static final long DAY = 1000L * 60L * 60L * 24L;
    private static final long FIVE_MIN = 1000L * 60L * 5L;

    /**
     * Time of the first successful enable; it is kept across later disable and re-enable calls and
     * bounds the whole sampling run to one DAY.
     */
    private long startedTime = 0L;

    /**
     * active gates recording within the current capture window, while enabled mirrors the
     * property; processMessage records only when both are true.
     */
    private volatile boolean active = false;
    private volatile boolean enabled = false;

    private volatile TimeZone defaultTimeZone = null;

    private Timer firstTimer = null;
    private Timer secondTimer = null;

    /**
     * Pending formatted lines, guarded by this object's monitor; sendToALS swaps them out under
     * the same lock.
     */
    private List<String> messages = new ArrayList<>();

    /**
     * Reused builder for the outgoing text, cleared at the start of every flush.
     */
    private final StringBuffer BUF = new StringBuffer(8192);

    private TickLogger() {
        this.defaultTimeZone = TimeZone.getDefault();
        DATE_FORMAT.setTimeZone(defaultTimeZone);
        DATE_FORMAT_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static synchronized boolean isInitialized() {
        return INSTANCE != null;
    }

    public static synchronized void init() {
        try {
            if (INSTANCE != null) {
                // Thrown only to be caught below and logged, so a repeated init leaves the
                // existing instance in place instead of failing the caller.
                throw new RuntimeException("already initialized");
            }
            INSTANCE = new TickLogger();
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    public static TickLogger getInstance() {
        if (INSTANCE == null) {
            throw new RuntimeException("not initialized");
        }
        return INSTANCE;
    }

    public synchronized boolean isActive() {
        return active;
    }

    public synchronized void setActive(boolean active) {
        this.active = active;
    }

    public boolean isEnabled() {
        return enabled ;
    }

    public void setEnabled(boolean enabled) {

        this.enabled = enabled;
    }

    public void tryToEnable(Properties properties) {
        try {
            // Once a day has passed since the first enable, property changes are ignored, so
            // sampling cannot be restarted.
            if (startedTime > 0L) {
                if (System.currentTimeMillis() - startedTime > DAY) {
                    return;
                }
            }
            String activate = (String) properties.get("sendFeedDelayToALS");
            // A missing property yields null, and Boolean.valueOf(null) is false, which takes the
            // disable path.
            setEnabled(Boolean.valueOf(activate));
            if (enabled) {
                active = true;
                if (startedTime == 0L) {
                    startedTime = System.currentTimeMillis();
                }
                startFirstTimer();
            } else {
                // Timers are cancelled only if sampling is currently inside a window; lines
                // already queued stay in the list.
                if (active) {
                    active = false;
                    if (firstTimer != null) {
                        firstTimer.cancel();
                    }
                    if (secondTimer != null) {
                        secondTimer.cancel();
                    }
                }
            }
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    public synchronized void processMessage(ProtocolMessage protocolMessage) {
        try {
            if (!active) {
                return;
            }
            if (!enabled) {
                return;
            }
            if (!(protocolMessage instanceof CurrencyMarket)) {
                return;
            }
            CurrencyMarket currencyMarket = (CurrencyMarket) protocolMessage;
            String instrumentPrimary = currencyMarket.getInstrumentPrimary();
            String instrumentSecondary = currencyMarket.getInstrumentSecondary();
            // Only EUR/USD is sampled, compared case-insensitively; every other pair or message
            // type is dropped.
            if (!("EUR".equalsIgnoreCase(instrumentPrimary) && "USD".equalsIgnoreCase(instrumentSecondary))) {
                return;
            }
            long timeInMillis = System.currentTimeMillis();
            String localTimeAsString = DATE_FORMAT_UTC.format(new Date(timeInMillis));
            long tickCreationTimeStamp = currencyMarket.getCreationTimestamp();
            // Example: a tick created at 10:00:00:000 UTC and handled at 10:00:00:120 gives
            // TimeDiff=120; a negative value means the tick's timestamp is ahead of the local
            // clock.
            long timeDiff = timeInMillis - tickCreationTimeStamp;
            // Both timestamps go through the UTC formatter so they line up; the diff and the bid
            // price are left-justified in 5- and 10-character fields so the columns align.
            String info = String.format("%s%s    %s%-5s    %s%s    %s%-10s    %s%s",
                    "LocalTime=", localTimeAsString,
                    "TimeDiff=", String.valueOf(timeDiff),
                    "TickTime=", DATE_FORMAT_UTC.format(new Date(tickCreationTimeStamp)),
                    "b:", currencyMarket.getBestBid().getPrice(),
                    "a:", currencyMarket.getBestAsk().getPrice()
            );
            messages.add(info);
            // The size is checked after adding, so a batch flushes at 51 lines; sendToALS
            // re-enters this object's monitor, which Java allows because locks are reentrant.
            if (messages.size() > 50) {
                sendToALS();
            }
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    private void startFirstTimer() {
        firstTimer = new Timer("TickLogger1");
        // Delay and period are both five minutes, but the task cancels its own timer on the first
        // run, so it fires once, five minutes after enabling.
        firstTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            // Ends the initial capture without flushing; its lines stay queued
                            // until a later flush.
                            active = false;
                            startSecondTimer();
                            firstTimer.cancel();
                        } catch (Throwable e) {
                            LOGGER.error(e.getMessage(), e);
                        }
                    }
                },
                FIVE_MIN,
                FIVE_MIN
        );
    }

    private void startSecondTimer() {
        secondTimer = new Timer("TickLogger2");
        // Runs every second starting 50 ms after creation, so each minute mark is seen about 60
        // times; the active checks make opening and closing happen once per mark.
        secondTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            Calendar calendar = Calendar.getInstance(defaultTimeZone);
                            int minute = calendar.get(Calendar.MINUTE);
                            // Minutes come from the default time zone captured at construction, so
                            // sampling covers minutes 0–4 and 30–34 of each hour.
                            if (minute == 0 || minute == 30) {
                                if (!active) {
                                    active = true;
                                }
                            } else if (minute == 5 || minute == 35) {
                                if (active) {
                                    active = false;
                                    sendToALS();
                                }
                            }
                            // A day after the first enable the timer cancels itself and flushes
                            // what is left; the current run still completes after cancel.
                            if (startedTime > 0L) {
                                if (System.currentTimeMillis() - startedTime > DAY) {
                                    secondTimer.cancel();
                                    sendToALS();
                                }
                            }
                        } catch (Throwable e) {
                            LOGGER.error(e.getMessage(), e);
                        }
                    }
                },
                50L,
                1000L   // once per second
        );
    }

    /**
     * Copies and clears the pending lines under the lock so recording can go on while the text is
     * built outside it; an empty list still sends a header-only block.
     */
    private void sendToALS() {
        List<String> copyOfMessages = null;
        synchronized (this) {
            copyOfMessages = new ArrayList<>(messages);
            messages.clear();
        }
        BUF.delete(0, BUF.length());
        BUF.append("JFOREX-8316:");
        BUF.append(System.lineSeparator());
        for (String message : copyOfMessages) {
            BUF.append(message);
            BUF.append(System.lineSeparator());
        }
        LocalLogMessageQueue localLogMessageQueue = LocalLogMessageQueue.getInstance();
        // The block is queued at ERROR level with the source name TickLogger and the last two
        // arguments passed as null.
        localLogMessageQueue.put(Level.ERROR, "TickLogger", BUF.toString(), null, null);
    }


}
