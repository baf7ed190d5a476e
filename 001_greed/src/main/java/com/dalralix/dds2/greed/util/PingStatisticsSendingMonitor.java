/*
 * Runs a background thread that waits a minute and then reports connection health every minute
 * until cancelled. Each cycle checks the latest ping statistics of the primary and secondary
 * transport sessions and posts two slow-ping messages only when either session's maximum ping
 * turnover passes a threshold. It then, if a property enables it, posts per-message-class queue
 * and processing statistics. Both reports look up the transport client in GreedContext on every
 * cycle. Stopping uses a cancel flag, checked between cycles, and a second flag the thread sets
 * once its loop has exited.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.connection.GreedTransportClient;
import com.dalralix.dds2.greed.remotelog.AlsMessageBean;
import com.dalralix.dds2.greed.remotelog.AlsMessageFactory;
import com.dalralix.dds4.ping.PingManager;
import com.dalralix.dds4.ping.PingStats;
import com.dalralix.dds4.ping.StatsStruct;
import com.dalralix.dds4.transport.client.netty.TransportClient;
import com.dalralix.dds4.transport.client.util.TransportSessionStats;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PingStatisticsSendingMonitor extends Thread {

    private static final Logger LOGGER = LoggerFactory.getLogger(PingStatisticsSendingMonitor.class);

    /**
     * getInstance is synchronized, so only one thread object is ever built, and initilaize makes
     * sure it is started at most once.
     */
    private static volatile PingStatisticsSendingMonitor INSTANCE = null;

    /**
     * A rounded maximum strictly above this on either session triggers the slow-ping report, so
     * exactly 500 does not.
     */
    private static final long MAX_PING_TIME = 500;

    public synchronized static PingStatisticsSendingMonitor getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PingStatisticsSendingMonitor();
        }
        return INSTANCE;
    }

    private static final long INITIAL_PAUSE = TimeUnit.SECONDS.toMillis(60);
    private static final long CHECKING_PAUSE = TimeUnit.SECONDS.toMillis(60);

    /**
     * cancel is raised by cancelSynchronously, and canceled is set by run only after the loop has
     * exited. All three flags are volatile because different threads write and read them.
     */
    private volatile boolean initialized = false;
    private volatile boolean cancel = false;
    private volatile boolean canceled = false;

    private PingStatisticsSendingMonitor() {
        // private constructor
    }

    /**
     * Later calls return at once, which matters because calling start twice on the same Thread
     * throws IllegalThreadStateException.
     */
    public synchronized void initilaize() {
        if (initialized) {
            return;
        }

        start();

        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void run() {
        pause(INITIAL_PAUSE);

        // The flag is checked only between cycles, so a report in progress always finishes before
        // the thread stops.
        while (!cancel) {
            sendPingStatistics();
            sendTransportSessionStatistics();
            pause(CHECKING_PAUSE);
        }

        canceled = true;
    }

    /**
     * Skips sleeping once cancel is set. An interrupt from cancelSynchronously ends the sleep
     * early and is swallowed, so the loop condition is what stops the thread.
     */
    private void pause(long pause) {
        if (cancel) {
            return;
        }

        try {
            sleep(pause);
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * Interrupts a pending sleep, then polls every 100 ms until run sets canceled, so on return no
     * further reports are sent. The caller is blocked for as long as the current cycle takes.
     */
    public synchronized void cancelSynchronously() {
        cancel = true;
        interrupt();

        while (!canceled) {
            try {
                Thread.sleep(100);
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    /**
     * Reports only when transport.session.statistics reads as true: Boolean.valueOf gives false
     * for a missing value or anything other than a case-insensitive "true". Unlike the ping
     * report, it does not check whether the client is online. Failures are logged and the loop
     * continues.
     */
    private void sendTransportSessionStatistics() {
        try {
            Properties greedProperties = GreedContext.getGreedProperties();
            String transportSessionStatistics = (String)greedProperties.get("transport.session.statistics");
            boolean isTransportSessionStatistics = Boolean.valueOf(transportSessionStatistics);
            if (!isTransportSessionStatistics) {
                return;
            }

            GreedTransportClient tc = (GreedTransportClient)GreedContext.get("transportClient");
            if (tc == null) {
                return;
            }
            TransportClient transportClient = tc.getTransportClient();
            TransportSessionStats transportSessionStats = (TransportSessionStats)transportClient.getSessionStats();
            StringBuilder stringBuilder = new StringBuilder(8 * 1024);
            prepareTransportSessionStatsLog(stringBuilder, transportSessionStats);
            AlsMessageBean statisticsAlsBean = AlsMessageFactory
                .createTransportSessionStatisticsAlsMessageBean(stringBuilder.toString());
            NotificationUtils.getInstance().postMessage(statisticsAlsBean);
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    private void prepareTransportSessionStatsLog(StringBuilder builder, TransportSessionStats transportSessionStats) {
        builder.append("ServerMsgsInClientQueue[");
        prepareStatsLog(transportSessionStats.pollServerMsgInClientQueueStats(), builder);
        builder.append("]");

        builder.append(" ServerMsgsProcessing[");
        prepareStatsLog(transportSessionStats.pollServerMsgProcessingStats(), builder);
        builder.append("]");
    }

    /**
     * Writes one entry per message class as SimpleName: stats, joined by "; " in the map's
     * iteration order; a null or empty map yields n/a.
     */
    private void prepareStatsLog(Map<Class< ? >, StatsStruct> stats, StringBuilder builder) {
        if (stats == null || stats.isEmpty()) {
            builder.append("n/a");
            return;
        }

        boolean first = true;
        for (Class< ? > clazz : stats.keySet()) {
            if (!first) {
                builder.append("; ");
            }
            StatsStruct ss = stats.get(clazz);
            builder.append(clazz.getSimpleName()).append(": ");
            append(builder, ss, false, "ms");
            first = false;
        }
    }

    private void sendPingStatistics() {
        String initiatorName = "JFrorex";
        String opponentName = "API Server";

        try {
            GreedTransportClient tc = (GreedTransportClient)GreedContext.get("transportClient");
            if (tc == null) {
                return;
            }

            TransportClient transportClient = tc.getTransportClient();
            if (transportClient == null || !transportClient.isOnline()) {
                return;
            }

            // Either call throws NoPingStatistics when a session has no stats yet, which silently
            // skips the whole cycle instead of reporting one session alone.
            long primaryMaxPingTime = getMaxPingTime(transportClient, true);
            long secondaryMaxPingTime = getMaxPingTime(transportClient, false);

            String bestApiHost = GreedContext.getBestApiHost();

            // Example: primary 320 ms and secondary 610 ms gives 610 > 500, so logs for both
            // sessions are built and both messages are posted. With 320 and 480, nothing is
            // posted.
            if (primaryMaxPingTime > MAX_PING_TIME || secondaryMaxPingTime > MAX_PING_TIME) {
                PingStats primaryPingStats = getPingStats(transportClient, true);
                StringBuilder primaryPingStatsBuf = new StringBuilder(512);
                preparePingsLog(primaryPingStats, primaryPingStatsBuf, initiatorName, opponentName);

                PingStats secondaryPingStats = getPingStats(transportClient, false);
                StringBuilder secondaryPingStatsBuf = new StringBuilder(512);
                preparePingsLog(secondaryPingStats, secondaryPingStatsBuf, initiatorName, opponentName);

                AlsMessageBean primaryPingStatAlsMessageBean = AlsMessageFactory.createSlowPingAlsMessageBean(
                    bestApiHost,
                    primaryPingStatsBuf.toString(),
                    true);
                AlsMessageBean secondaryPingStatAlsMessageBean = AlsMessageFactory.createSlowPingAlsMessageBean(
                    bestApiHost,
                    secondaryPingStatsBuf.toString(),
                    false);
                // The boolean given to createSlowPingAlsMessageBean marks which session each
                // message describes.
                NotificationUtils.getInstance().postMessage(primaryPingStatAlsMessageBean);
                NotificationUtils.getInstance().postMessage(secondaryPingStatAlsMessageBean);
            }
        } catch (NoPingStatistics statistics) {
            // ignore
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Thrown when a session has no ping statistics; sendPingStatistics catches it separately, so
     * this expected case is not logged as an error.
     */
    private static class NoPingStatistics extends RuntimeException {

        public NoPingStatistics() {
            // empty
        }

    }

    private PingStats getPingStats(TransportClient transportClient, boolean isPrimarySessoin) {
        PingManager pingManager = transportClient.getPingManager(isPrimarySessoin);

        PingStats latestStats = pingManager.getLatestStats();
        if (latestStats == null) {
            throw new NoPingStatistics();
        }

        return latestStats;
    }

    /**
     * Reads the same latest stats as getPingStats but returns only the rounded maximum ping
     * turnover, for comparison with MAX_PING_TIME.
     */
    private long getMaxPingTime(TransportClient transportClient, boolean isPrimarySessoin) {
        PingManager pingManager = transportClient.getPingManager(isPrimarySessoin);

        PingStats latestStats = pingManager.getLatestStats();
        if (latestStats == null) {
            throw new NoPingStatistics();
        }

        StatsStruct pingInterval = latestStats.getPingInterval();
        long roundedMax = pingInterval.getRoundedMax();
        return roundedMax;
    }

    /**
     * Writes ping turnover and socket write intervals in ms, and system and process CPU as
     * percentages, for the remote side first and then the local side.
     */
    private void preparePingsLog(PingStats pingStats, StringBuilder builder, String initiatorName, String opponentName) {
        builder.append(" Ping turnover[");
        append(builder, pingStats.getPingInterval(), false, "ms");
        builder.append("] ");
        builder.append(" ").append(opponentName).append(" socket[");
        append(builder, pingStats.getOpponentSocketWriteInterval(), false, "ms");
        builder.append("] ");
        builder.append(" ").append(opponentName).append(" CPU sys[");
        append(builder, pingStats.getOpponentSystemCpu(), "%");
        builder.append("] ");
        builder.append(" ").append(opponentName).append(" CPU proc[");
        append(builder, pingStats.getOpponentProcessCpu(), "%");
        builder.append("] ");
        builder.append(" ").append(initiatorName).append(" socket[");
        append(builder, pingStats.getInitiatorSocketWriteInterval(), false, "ms");
        builder.append("] ");
        builder.append(" ").append(initiatorName).append(" CPU sys[");
        append(builder, pingStats.getInitiatorSystemCpu(), "%");
        builder.append("] ");
        builder.append(" ").append(initiatorName).append(" CPU proc[");
        append(builder, pingStats.getInitiatorProcessCpu(), "%");
        builder.append("] ");
    }

    private void append(StringBuilder builder, StatsStruct ss, String metric) {
        append(builder, ss, true, metric);
    }

    /**
     * Writes first, last, max, min, count and average as f,l,mx,mn,c,a, separated by commas; each
     * value except the count carries the metric. With no samples it writes n/a.
     */
    private void append(StringBuilder builder, StatsStruct ss, boolean percents, String metric) {
        if (ss.getCount() <= 0) {
            builder.append("n/a");
            return;
        }

        // Values are taken as fractions, multiplied by 100 and truncated toward zero, so 0.257
        // becomes 25% and 0.999 becomes 99%.
        if (percents) {
            builder.append("f=").append((long)(ss.getFirst() * 100)).append(metric).append(",");
            builder.append("l=").append((long)(ss.getLast() * 100)).append(metric).append(",");
            builder.append("mx=").append((long)(ss.getMax() * 100)).append(metric).append(",");
            builder.append("mn=").append((long)(ss.getMin() * 100)).append(metric).append(",");
            builder.append("c=").append(ss.getCount()).append(",");
            builder.append("a=").append((long)(ss.getAverage() * 100)).append(metric);
        } else {
            // For example: f=12ms,l=15ms,mx=40ms,mn=9ms,c=6,a=18ms.
            builder.append("f=").append(ss.getRoundedFirst()).append(metric).append(",");
            builder.append("l=").append(ss.getRoundedLast()).append(metric).append(",");
            builder.append("mx=").append(ss.getRoundedMax()).append(metric).append(",");
            builder.append("mn=").append(ss.getRoundedMin()).append(metric).append(",");
            builder.append("c=").append(ss.getCount()).append(",");
            builder.append("a=").append(ss.getRoundedAverage()).append(metric);
        }
    }

}
