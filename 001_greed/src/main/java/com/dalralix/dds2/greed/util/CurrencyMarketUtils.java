/*
 * Delivers an instrument's last tick to a listener and picks how to fetch it by the calling
 * thread. On the Swing event dispatch thread only the cached tick is read; if none is cached and
 * the transport is online, a background worker loads it and its done() notifies the listener
 * later. On any other thread the tick is loaded synchronously when online. Nothing is fetched once
 * the feed provider is stopped, so the listener may be called at once, later or never.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.charts.data.datacache.ICurvesProtocolHandler;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.TickData;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Last tick utility methods.
 *
 */
public class CurrencyMarketUtils {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(InstrumentUtils.class);
   
    public interface ILastTickListener {
        void newTick(Instrument instrument, ITick newTick);
    }
    
    public static void getSafeLastTick(final Instrument instrument, 
            final IFeedDataProvider feedDataProvider, 
            final ILastTickListener lastTickListener) {
        
        TickData tick = null;
        if (!feedDataProvider.isStopped()) {
            final ICurvesProtocolHandler curvesProtocolHandler = feedDataProvider.getICurvesProtocolHandler();
            // A missing protocol handler counts as offline, so no loading is attempted on either
            // thread.
            boolean isOnline = curvesProtocolHandler != null && curvesProtocolHandler.isTransportClientOnline();
            if (SwingUtilities.isEventDispatchThread()) {
                // Only the cached lookup runs on the dispatch thread; the loading call is left to
                // the worker below.
                tick = feedDataProvider.getLastTick(instrument);

                if (tick == null && isOnline) {
                    // load the tick off the event dispatch thread and notify the listener when it arrives
                    SwingWorker<ITick, Void> tickLoader = new SwingWorker<ITick, Void>() {
                        @Override
                        protected ITick doInBackground() throws Exception {
                            return feedDataProvider.getOrLoadLastTick(instrument);
                        }
                        @Override
                        protected void done() {
                            try {
                                final ITick lastTick = get();
                                if (lastTick != null) {
                                    lastTickListener.newTick(instrument, lastTick);
                                }
                            } catch (InterruptedException e) {
                            } catch (ExecutionException why) {
                                LOGGER.error("Error retrieving last tick: ", why);
                            }
                        }
                    };
                    feedDataProvider.runTask(tickLoader);
                }
            } else {
                if (isOnline) {
                    tick = feedDataProvider.getOrLoadLastTick(instrument);    
                }
            }
        }
        // When the worker was started, tick is still null here, so the listener is notified only
        // from done() and never twice.
        if (tick != null) {
            lastTickListener.newTick(instrument, tick);
        }
    }

}
