/*
 * Action event that unsubscribes a set of instruments. doAction asks the instrument manager for
 * that set to be unsubscribed, or logs a warning if the manager cannot be found.
 */
package com.dalralix.dds2.greed.actions.subscribe;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.subscribe.IInstrumentManager;
import com.dalralix.dds2.greed.actions.AppActionEvent;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstrumentUnsubscribeActionEvent extends AppActionEvent implements ISubscriptionActionEvent {
    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 115661413125768L;

    /**
     * Instrument Unsubscribe Action Event logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(InstrumentUnsubscribeActionEvent.class);

    /**
     * Contenders to unsubscribe
     */
    private final Set<Instrument> contendersToUnsubscribe;

    /**
     *
     * @param source
     * @param instrumentsToUnsubscribe instruments to unsubscribe
     */
    public InstrumentUnsubscribeActionEvent(Object source, Set<Instrument> instrumentsToUnsubscribe) {
        super(source, false, false);

        // Keeps the caller's set reference without copying. From
        // InstrumentSubscriptionUtils.unsubscribe this is the same set that was marked as
        // scheduled.
        contendersToUnsubscribe = instrumentsToUnsubscribe;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doAction() {
        IInstrumentManager instrumentManager = InstrumentSubscriptionUtils.getInstrumentManager();
        if (instrumentManager != null) {
            // The manager is looked up when the event runs, not when it is created.
            instrumentManager.unsubscribe(contendersToUnsubscribe);
        } else {
           // Nothing is retried; the marks set by InstrumentSubscriptionUtils.unsubscribe still
           // expire by their timers.
           LOGGER.warn("InstrumentManager is not available. Unsubscribe failed.");
        }
    }
}
