// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.instrument.subscribe;

import com.dalralix.api.Instrument;

import java.util.Set;

public interface IInstrumentManager {
    Set<Instrument> getSubscribedInstruments();
    Set<Instrument> getAvailableInstruments();
    void addToSubscribed(Set<Instrument> instruments, boolean lock);
    void unsubscribe(Set<Instrument> instruments);
    void subscribeToFullDepth(Set<Instrument> instruments);
    void addInstrumentListener(InstrumentListener listener);
    void removeInstrumentListener(InstrumentListener listener);
    void clear();
    /** Instruments in use by anything but the charts: the given ones of orders and positions included. */
    Set<Instrument> findUsedInstrumentsExceptCharts(Set<Instrument> usedByOrdersAndPositions);
    /** The instruments of the open charts. */
    Set<Instrument> findInstrumentsUsedByCharts(com.dalralix.charts.main.interfaces.DDSChartsController chartsController);
    /** Instruments in use by anything, the open charts included. */
    Set<Instrument> findAllUsedInstruments(Set<Instrument> usedByOrdersAndPositions,
            com.dalralix.charts.main.interfaces.DDSChartsController chartsController);
}
