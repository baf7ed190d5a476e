/*
 * Subscribes to full depth for the union of the user's selected instruments and the instruments
 * subscribed by runnables. If the instrument manager is unavailable, it logs an error and does
 * nothing.
 */
package com.dalralix.dds2.greed.actions.subscribe;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.subscribe.IInstrumentManager;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.agent.JFRunnables;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FullDepthInstrumentSubscribeActionEvent extends AppActionEvent implements ISubscriptionActionEvent {

    private static final long serialVersionUID = 115661413125768L;
    
    private static final Logger LOGGER = LoggerFactory.getLogger(FullDepthInstrumentSubscribeActionEvent.class);

    public FullDepthInstrumentSubscribeActionEvent(Object source) {
        super(source, false, false);
    }

    @Override
    public void doAction() {
        IInstrumentManager instrumentManager = InstrumentSubscriptionUtils.getInstrumentManager();
        
        if (instrumentManager == null) {
            // The exception is created only to give the log entry a stack trace; nothing is
            // thrown, so the caller sees a normal return.
            LOGGER.error("Subscribe to full depth failed.", new IllegalStateException("InstrumentManager is not available."));
            return;
        }

        Set<Instrument> instruments = GreedContext.getInstrumentEventManager().getSelectedInstruments();
        Set<Instrument> strategyInstruments = JFRunnables.get().getInstrumentsSubscribedByRunnables();
        
        // Merges into the set returned by getSelectedInstruments; being a Set, an instrument found
        // in both is requested once.
        instruments.addAll(strategyInstruments);
        
        instrumentManager.subscribeToFullDepth(instruments);
    }

}
