// Stand-in for the transport library's ping statistics (outside code): the round trips and the CPU load of both ends over one window.
package com.dalralix.dds4.ping;

public class PingStats {
    private final StatsStruct pingInterval = new StatsStruct();
    private final StatsStruct opponentSocketWriteInterval = new StatsStruct();
    private final StatsStruct opponentSystemCpu = new StatsStruct();
    private final StatsStruct opponentProcessCpu = new StatsStruct();
    private final StatsStruct initiatorSocketWriteInterval = new StatsStruct();
    private final StatsStruct initiatorSystemCpu = new StatsStruct();
    private final StatsStruct initiatorProcessCpu = new StatsStruct();

    public StatsStruct getPingInterval() { return pingInterval; }
    public StatsStruct getOpponentSocketWriteInterval() { return opponentSocketWriteInterval; }
    public StatsStruct getOpponentSystemCpu() { return opponentSystemCpu; }
    public StatsStruct getOpponentProcessCpu() { return opponentProcessCpu; }
    public StatsStruct getInitiatorSocketWriteInterval() { return initiatorSocketWriteInterval; }
    public StatsStruct getInitiatorSystemCpu() { return initiatorSystemCpu; }
    public StatsStruct getInitiatorProcessCpu() { return initiatorProcessCpu; }
}
