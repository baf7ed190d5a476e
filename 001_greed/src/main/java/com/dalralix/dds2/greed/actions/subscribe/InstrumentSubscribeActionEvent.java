/*
 * Action event that subscribes a set of instruments through the instrument manager and can select
 * one of them once it is subscribed. doAction first builds its own working set. It optionally adds
 * the conversion instruments strategies need, copies the set, and drops instruments that
 * InstrumentAvailabilityManager does not allow. If the chosen instrument is already subscribed, it
 * is selected at once. Otherwise it is stored in one static listener, which selects it on the next
 * subscription change the manager reports. Only one pending selection exists across all events:
 * each new event overwrites or clears it.
 */
package com.dalralix.dds2.greed.actions.subscribe;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.subscribe.IInstrumentManager;
import com.dalralix.api.instrument.subscribe.InstrumentListener;
import com.dalralix.api.instrument.subscribe.InstrumentSubscriptionResult;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.gui.InstrumentAvailabilityManager;
import com.dalralix.dds2.greed.service.handler.instrument.IInstrumentEventManager;
import com.dalralix.dds2.greed.util.NotificationUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstrumentSubscribeActionEvent extends AppActionEvent implements ISubscriptionActionEvent {
    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 115661413125768L;

    /**
     * Instrument Subscribe Action Event logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(InstrumentSubscribeActionEvent.class);

    /**
     * Is subscription lock
     */
    private final boolean lock;
    
    /**
     * When true, doAction widens the set with
     * InstrumentSubscriptionUtils.addRequiredInstrumentsForStrategy before filtering.
     */
    private final boolean toStrategy;
    /**
     * Instrument to select after subscribing; null means no selection and also cancels any
     * selection still pending from an earlier event.
     */
    private final Instrument selectedInstrument;
    /**
     * Not final because doAction replaces it with the widened, copied and filtered set before
     * passing it to addToSubscribed.
     */
    private Set<Instrument> instruments;

    /**
     * Created lazily on the first event whose selected instrument is not yet subscribed,
     * registered with the manager once, then reused by every later event.
     */
    private static InstrumentsSubscriptionListener INSTRUMENTS_SUBSCRIPTION_LISTENER;

    /**
     *
     * @param source
     * @param instruments
     * @param lock is subscription lock
     */
    public InstrumentSubscribeActionEvent(Object source, Set<Instrument> instruments, boolean lock) {
        this(source, instruments, null, lock);
    }

    /**
     *
     * @param source
     * @param instruments
     * @param lock is subscription lock
     * @param toStrategy also subscribe to instruments required by strategies
     */
    public InstrumentSubscribeActionEvent(Object source, Set<Instrument> instruments, boolean lock, boolean toStrategy) {
        this(source, instruments, null, lock, toStrategy);
    }
    
    /**
     *
     * @param source
     * @param instruments
     * @param selectedInstrument
     * @param lock is subscription lock
     */
    public InstrumentSubscribeActionEvent(Object source, Set<Instrument> instruments, Instrument selectedInstrument, boolean lock) {
        this(source, instruments, selectedInstrument, lock, false);
    }


    /**
     *
     * @param source
     * @param instruments
     * @param selectedInstrument
     * @param lock is subscription lock
     * @param toStrategy also subscribe to instruments required by strategies
     */
    public InstrumentSubscribeActionEvent(Object source, Set<Instrument> instruments, Instrument selectedInstrument, boolean lock, boolean toStrategy) {
        super(source, false, false);

        this.lock = lock;
        this.toStrategy = toStrategy;
        this.selectedInstrument = selectedInstrument;
        this.instruments = instruments;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doAction() {
            // The helper returns a new set, so the caller's set is not changed here.
            if (toStrategy) {
                        instruments = InstrumentSubscriptionUtils.addRequiredInstrumentsForStrategy(instruments);
                    }
                    // Copies before removing, because the set passed in may not support removal
                    // (InstrumentSubscriptionUtils passes Collections.singleton sets) and the
                    // caller's set must stay untouched.
                    instruments = new HashSet<Instrument>(instruments);
                    Iterator<Instrument> it = instruments.iterator();
                    while (it.hasNext()) {
                        Instrument instrument = it.next();
                        // Each disallowed instrument posts its own warning and is removed. This
                        // runs even if the manager turns out to be missing below.
                        if (!InstrumentAvailabilityManager.getInstance().isAllowed(instrument)) {
                            NotificationUtils.getInstance().postWarningMessage(
                                    "It's not allowed to subscribe to " + instrument + " instrument");
                            it.remove();
                        }
                    }
        IInstrumentManager instrumentManager = InstrumentSubscriptionUtils.getInstrumentManager();
        if (instrumentManager != null) {

            // The selected instrument is not checked against the filtered set, so it can be
            // selected even if it was removed above, as long as it is already subscribed.
            if (selectedInstrument != null) {
                if (instrumentManager.getSubscribedInstruments().contains(selectedInstrument)) {
                    selectInstrument(selectedInstrument);

                    // The instrument is already selected, so any older pending selection is
                    // dropped and a later subscription change cannot override this choice.
                    if (INSTRUMENTS_SUBSCRIPTION_LISTENER != null) {
                        INSTRUMENTS_SUBSCRIPTION_LISTENER.instrument = null;
                    }
                } else {
                    // Double-checked creation under the class lock makes only one thread build and
                    // register the shared listener.
                    if (INSTRUMENTS_SUBSCRIPTION_LISTENER == null) {
                        synchronized (InstrumentSubscribeActionEvent.class) {
                            if (INSTRUMENTS_SUBSCRIPTION_LISTENER == null) {
                                INSTRUMENTS_SUBSCRIPTION_LISTENER = new InstrumentsSubscriptionListener();

                                InstrumentSubscriptionUtils.addInstrumentListener(INSTRUMENTS_SUBSCRIPTION_LISTENER);
                            }
                        }
                    }

                    // Locks on the listener, the same monitor subscriptionChanged uses when it
                    // takes and clears the pending instrument.
                    synchronized (INSTRUMENTS_SUBSCRIPTION_LISTENER) {
                        INSTRUMENTS_SUBSCRIPTION_LISTENER.instrument = selectedInstrument;
                    }
                }
            } else if (INSTRUMENTS_SUBSCRIPTION_LISTENER != null) {
                INSTRUMENTS_SUBSCRIPTION_LISTENER.instrument = null;
            }

            // Runs after the pending instrument is set, so the listener already holds it when the
            // manager reports the change.
            instrumentManager.addToSubscribed(instruments, lock);
        } else {
            LOGGER.warn("InstrumentManager is not available. Subscribe failed.");
        }
    }

    /**
     * Fires instrument selection unless the instrument is already selected
     *
     * @param instrument instrument to select
     */
    private static void selectInstrument(Instrument instrument) {
        // Null is ignored, which lets the listener call this with no pending instrument.
        if (instrument != null) {
            IInstrumentEventManager instrumentEventManager = GreedContext.getInstrumentEventManager();

            // Compares by reference, so the event fires only when another object is currently
            // selected.
            if (instrument != instrumentEventManager.getSelectedInstrument()) {
                instrumentEventManager.fireInstrumentSelected(instrument);
            }
        }
    }

    /**
     * Selects the pending instrument once the subscription has changed
     */
    private static class InstrumentsSubscriptionListener implements InstrumentListener {

        /**
         * Volatile because doAction sometimes writes it without the lock (clearing to null), while
         * the listener reads it from the manager's notification thread.
         */
        private volatile Instrument instrument;

        /**
         * {@inheritDoc}
         */
        @Override
        public void init(Set<Instrument> subscribedInstruments) {
            // does not used
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void subscriptionChanged(Map<Instrument, InstrumentSubscriptionResult> resultMap, IInstrumentManager instrumentManager, boolean lock) {
            // Fires on any subscription change, not only the one for this instrument, and takes
            // and clears the pending instrument so it fires once.
            Instrument pending;
            // Taking and clearing the value under the lock means two concurrent notifications
            // cannot both select the same pending instrument.
            synchronized (this) {
                pending = instrument;
                instrument = null;
            }
            selectInstrument(pending);
        }
    }
}
