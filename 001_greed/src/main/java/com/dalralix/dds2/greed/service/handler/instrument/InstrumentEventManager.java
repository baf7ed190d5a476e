/*
 * Tracks the instrument selected for each applicable id and tells listeners when a selection
 * changes. Every fire overload ends in the two-argument form, which updates the id-to-instrument
 * map first and then hands an InstrumentSelectionEvent to an AWTThreadExecutor whose invoke calls
 * publish. The fire and get overloads without an id use slot 0L. The map is read without the
 * manager lock, while listener registration and publishing are synchronized on the instance.
 */
package com.dalralix.dds2.greed.service.handler.instrument;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentSubscriptionUtils;
import com.dalralix.dds2.greed.service.handler.instrument.selection.IInstrumentSelectionListener;
import com.dalralix.dds2.greed.service.handler.instrument.selection.InstrumentSelectionEvent;
import com.dalralix.util.AWTThreadExecutor;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstrumentEventManager implements IInstrumentEventManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(InstrumentEventManager.class);

    /**
     * A null instrument is never stored here, because the fire method removes the key instead;
     * ConcurrentHashMap lets the unsynchronized getters read it during a fire.
     */
    private final Map<Long, Instrument> selectedInstrumentByWidgetId = new ConcurrentHashMap<Long, Instrument>();
    private final List<IInstrumentSelectionListener> listeners;


    public InstrumentEventManager() {
        listeners = new Vector<IInstrumentSelectionListener>();
    }

    public void fireInstrumentSelected() {
                // If slot 0 is empty this fires with null, which leaves slot 0 empty and publishes
                // an event that skips the listeners.
                fireInstrumentSelected(this.selectedInstrumentByWidgetId.get(0L));
    }

    public void fireInstrumentSelected(Instrument instrument) {
        fireInstrumentSelected(0L, instrument);
    }

    /**
     * The map changes before the event is built, so getSelectedInstrument(applicableId) already
     * returns the new value. Example: fireInstrumentSelected(5L, null) removes key 5 and still
     * queues an event with id 5 and a null instrument.
     */
    public synchronized void fireInstrumentSelected(Long applicableId, Instrument instrument) {
        if (instrument == null) {
            this.selectedInstrumentByWidgetId.remove(applicableId);
        } else {
            this.selectedInstrumentByWidgetId.put(applicableId, instrument);
        }
        final InstrumentSelectionEvent event = new InstrumentSelectionEvent(applicableId, instrument);
        new AWTThreadExecutor() {
            protected void invoke() {
                InstrumentEventManager.this.publish(event);
            }
        }.execute(true);
    }

    /**
     * A Throwable from one listener is logged so the rest still run. Null-instrument events skip
     * the listeners but still reach subscribeToFullDepth.
     */
    private synchronized void publish(InstrumentSelectionEvent event) {
        if (event.getInstrument() != null) {
                for (IInstrumentSelectionListener listener : listeners) {
                try {
                        listener.instrumentSelected(event);
                } catch (Throwable t) {
                         LOGGER.error(t.getLocalizedMessage(), t);
                }
                }
            }
            InstrumentSubscriptionUtils.subscribeToFullDepth();
    }

    /**
     * {@inheritDoc}
     *
     * @see com.dalralix.dds2.greed.service.handler.instrument.IInstrumentEventManager#subscribe(IInstrumentSelectionListener)
     */
    public synchronized void subscribe(IInstrumentSelectionListener listener) {
        listeners.add(listener);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.dalralix.dds2.greed.service.handler.instrument.IInstrumentEventManager#unsubscribe(IInstrumentSelectionListener)
     */
    public synchronized void unsubscribe(IInstrumentSelectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.dalralix.dds2.greed.service.handler.instrument.IInstrumentEventManager#getSelectedInstrument()
     */
    public Instrument getSelectedInstrument() {
        return getSelectedInstrument(0L);
    }

    public Instrument getSelectedInstrument(Long applicableId) {
        return this.selectedInstrumentByWidgetId.get(applicableId);
    }

    public Set<Instrument> getSelectedInstruments() {
        // Builds a new set each call, so an instrument selected under several ids appears once.
        return new HashSet<Instrument>(this.selectedInstrumentByWidgetId.values());
    }

    public synchronized void clear() {
        // Only listeners are dropped; selections in the map stay.
        listeners.clear();
    }
}
