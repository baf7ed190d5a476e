/*
 * Keeps a short-lived record of instruments that were just asked to be unsubscribed. Each call to
 * addScheduledToUnsubscribe stores an entry per instrument, and each entry starts its own daemon
 * timer that clears it after one second. As a registered InstrumentListener, any subscription
 * change clears every instrument named in the result map. Both paths do the actual map removal
 * through AWTThreadExecutor, always while holding the map's monitor. All reads and writes
 * synchronize on the map itself, on top of its being a ConcurrentHashMap.
 */
package com.dalralix.dds2.greed.actions.subscribe;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.subscribe.IInstrumentManager;
import com.dalralix.api.instrument.subscribe.InstrumentListener;
import com.dalralix.api.instrument.subscribe.InstrumentSubscriptionResult;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.util.AWTThreadExecutor;

import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class UnsubscribedInstrumentsManager implements InstrumentListener {
    /**
     * Scheduled to unsubscribe instruments
     */
    private final Map<Instrument, ScheduledToUnsubscribe> scheduledToUnsubscribe = new ConcurrentHashMap<Instrument, ScheduledToUnsubscribe>();

    /**
     * Add scheduled to unsubscribe
     */
    public void addScheduledToUnsubscribe(Set<Instrument> instruments) {
        // A null or empty set schedules nothing.
        if (!ObjectUtils.isNullOrEmpty(instruments)) {
            synchronized (scheduledToUnsubscribe) {
                for (Instrument instrument : instruments) {
                    ScheduledToUnsubscribe data = new ScheduledToUnsubscribe(instrument);
                    // Putting an instrument that is already present replaces its entry. The
                    // earlier entry's timer still runs and removes the key when it fires.
                    scheduledToUnsubscribe.put(instrument, data);
                }
            }
        }
    }

    /**
     * Is instrument scheduled to unsubscribe
     */
    public boolean isScheduledToUnsubscribe(Instrument instrument) {
        synchronized (scheduledToUnsubscribe) {
            return scheduledToUnsubscribe.containsKey(instrument);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(Set<Instrument> subscribedInstruments) {
        // nothing was done here intentionally
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void subscriptionChanged(Map<Instrument, InstrumentSubscriptionResult> resultMap, IInstrumentManager instrumentManager, boolean lock) {
        synchronized (scheduledToUnsubscribe) {
            // Skips the work when nothing is scheduled.
            if (!ObjectUtils.isNullOrEmpty(scheduledToUnsubscribe)) {
                // Every instrument in the result map is cleared, whatever its subscription result
                // was.
                for (Instrument instrument : resultMap.keySet()) {
                    removeScheduledToUnsubscribe(instrument);
                }
            }
        }
    }

    /**
     * Remove instrument from a scheduled to unsubscribe list
     * @param instrument instrument to remove
     */
    private void removeScheduledToUnsubscribe(Instrument instrument) {
        // Removal is handed to AWTThreadExecutor, so the key can still be present for a short time
        // after this method returns.
        new AWTThreadExecutor() {
            @Override
            protected void invoke() {
                synchronized (scheduledToUnsubscribe) {
                    scheduledToUnsubscribe.remove(instrument);
                }
            }
        }.execute(true);
    }

    /**
     * Scheduled to unsubscribe instrument
     */
    private class ScheduledToUnsubscribe {
        /**
         * Instrument
         */
        private Instrument instrument;

        /**
         * Create new instance of scheduled
         *
         * @param instrument instrument to unsubscribe
         */
        public ScheduledToUnsubscribe(Instrument instrument) {
            this.instrument = instrument;


            // drop the instrument from the schedule after 1 second
            Timer timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling after the single run lets the timer's thread end instead of
                    // waiting for further tasks.
                    timer.cancel();
                    // This lock only covers posting the removal; the removal itself takes the lock
                    // again when it runs.
                    synchronized (scheduledToUnsubscribe) {
                        removeScheduledToUnsubscribe(instrument);
                    }
                }
            }, 1000L);
        }
    }
}
