/*
 * Builds the beans for the remote log service: connection events from the fixed texts, which also
 * go to the old client log, and statistics and system snapshots, which go to the new log only.
 * System snapshots share one static timestamp that limits them to one sent per minute.
 */
package com.dalralix.dds2.greed.remotelog;

import java.lang.management.ManagementFactory;
import java.util.concurrent.TimeUnit;

/**
 * Builds the messages for the remote log service (ALS). Statistics go to the new log only.
 */
public final class AlsMessageFactory {

    /** A system snapshot is sent at most once in this time; later ones are marked "do not send". */
    private static final long SYSTEM_INFO_INTERVAL = TimeUnit.MINUTES.toMillis(1);

    /**
     * Long.MIN_VALUE means no snapshot sent yet; it is tested apart so that now minus it, which
     * would overflow, is never used.
     */
    private static long lastSystemInfoTime = Long.MIN_VALUE;

    private AlsMessageFactory() {
    }

    public static AlsMessageBean create(RemoteLogMessageType messageType, AlsTranslationKeys.Connection key) {
        return new AlsMessageBean(messageType, key.getPlainMessage(), true, false);
    }

    public static AlsMessageBean createSlowPingAlsMessageBean(String bestApiHost, String pingStatistics, boolean primarySession) {
        String message = "Slow ping to " + bestApiHost + " (" + (primarySession ? "primary" : "secondary") + " session):" + pingStatistics;
        return new AlsMessageBean(RemoteLogMessageType.STATISTICS, message, false, false);
    }

    public static AlsMessageBean createTransportSessionStatisticsAlsMessageBean(String statistics) {
        return new AlsMessageBean(RemoteLogMessageType.STATISTICS, "Transport session statistics: " + statistics, false, false);
    }

    public static AlsMessageBean createTransportQueueALsMessage(long estimatedTime, String lagDetails) {
        String message = "Trading request was kept in outgoing transport queue " + estimatedTime + "ms " + lagDetails;
        return new AlsMessageBean(RemoteLogMessageType.STATISTICS, message, false, false);
    }

    /** The state of this machine and process, sent when the server does not answer an order. */
    public static synchronized AlsMessageBean createSystemInfoAlsMessageBean() {
        long now = System.currentTimeMillis();
        // Example: sent at time t, a call at t + 30 s is marked do not send and leaves the time at
        // t, so a call at t + 61 s is sent and becomes the new t. The method is synchronized so
        // that this read and write of the static time cannot interleave.
        boolean doNotSend = lastSystemInfoTime != Long.MIN_VALUE && now - lastSystemInfoTime < SYSTEM_INFO_INTERVAL;
        if (!doNotSend) {
            lastSystemInfoTime = now;
        }
        Runtime runtime = Runtime.getRuntime();
        long mb = 1024L * 1024L;
        // Built even when it will not be sent. Memory is in whole megabytes by integer division;
        // the load average is negative where the system cannot give one.
        String message = "System info: os=" + System.getProperty("os.name") + " " + System.getProperty("os.version")
            + ", java=" + System.getProperty("java.version")
            + ", processors=" + runtime.availableProcessors()
            + ", load=" + ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage()
            + ", memory free/total/max=" + runtime.freeMemory() / mb + "/" + runtime.totalMemory() / mb + "/" + runtime.maxMemory() / mb + "MB"
            + ", threads=" + Thread.activeCount();
        return new AlsMessageBean(RemoteLogMessageType.WARNING_NO_RESPONSE, message, false, doNotSend);
    }
}
