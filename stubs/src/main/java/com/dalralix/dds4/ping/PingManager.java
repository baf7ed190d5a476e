// Stand-in for the transport library's ping manager (outside code): collects the round trips of one session's pings per window.
package com.dalralix.dds4.ping;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

/** The samples of the running window go to the latest statistics when the window is rolled over. */
public class PingManager {
    private PingStats current = new PingStats();
    private volatile PingStats latest;

    /** One ping: its round trip and the time each end took to write it. */
    public synchronized void addPing(long roundTripMillis, long serverWriteMillis, long clientWriteMillis) {
        current.getPingInterval().add(roundTripMillis);
        current.getOpponentSocketWriteInterval().add(serverWriteMillis);
        current.getInitiatorSocketWriteInterval().add(clientWriteMillis);
        OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        double load = Math.max(0, os.getSystemLoadAverage()) / Math.max(1, os.getAvailableProcessors());
        // server and client run in this one process here
        current.getOpponentSystemCpu().add(load);
        current.getOpponentProcessCpu().add(load);
        current.getInitiatorSystemCpu().add(load);
        current.getInitiatorProcessCpu().add(load);
    }

    /** Ends the running window. */
    public synchronized void rollOver() {
        if (current.getPingInterval().getCount() > 0) {
            latest = current;
            current = new PingStats();
        }
    }

    /** The statistics of the last finished window, or null before one has finished. */
    public PingStats getLatestStats() {
        return latest;
    }
}
