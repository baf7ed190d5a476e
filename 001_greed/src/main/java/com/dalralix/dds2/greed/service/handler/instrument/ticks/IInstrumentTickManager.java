/*
 * Registers and unregisters the listeners that receive ticks for their instruments.
 */
package com.dalralix.dds2.greed.service.handler.instrument.ticks;

public interface IInstrumentTickManager {

    void addListener(IInstrumentTickListener listener);

    void removeListener(IInstrumentTickListener listener);
}
