package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.remotelog.IRemoteActLog;
import com.dalralix.dds2.greed.remotelog.IRemoteDevLog;
import com.dalralix.dds2.greed.remotelog.IRemoteLog;

/**
 * Class which creates {@link IRemoteLog} objects to be used for sending
 * log messages to ALS.
 *
 */
public class RemoteLogFactory {
    /**
     * Creates the {@link RemoteActLog}, initializes the {@link RemoteDevLog} and
     * returns new {@link IRemoteLog} which gives access to both of them.
     *
     * @param sendIntervalInSec
     *          the interval in seconds for sending the {@link IRemoteActLog} log
     *          messages to the ALS.
     * @param tradeLogUrlSuffix
     *          the suffix appended to the services URL for the trade log.
     * @return the newly created {@link IRemoteLog} which can be used for sending
     * log messages to the ALS.
     */
    public static IRemoteLog createLog(int sendIntervalInSec, String tradeLogUrlSuffix) {

        // The trade log URL is the services1.url property with tradeLogUrlSuffix appended
        // directly, so the suffix must bring its own separator.
        RemoteActLog remoteActLog = new RemoteActLog(sendIntervalInSec,
                GreedContext.getProperty("services1.url") + tradeLogUrlSuffix,
                (String) GreedContext.getProperty("alslog.url"));

        // Throws IllegalStateException if a RemoteDevLog is already live, so createLog can run
        // again only after flushAndTerminate.
        RemoteDevLog.initialize();
        final RemoteDevLog remoteDevLog = RemoteDevLog.getInstance();

        // Holds fixed references and keeps returning this dev log even after it has been
        // terminated.
        IRemoteLog remoteLog = new IRemoteLog() {
            @Override
            public IRemoteDevLog getRemoteDevLog() {
                return remoteDevLog;
            }

            @Override
            public IRemoteActLog getRemoteActLog() {
                return remoteActLog;
            }
        };

        return remoteLog;
    }
}
