/*
 * Keeps ILotAmountUnitsListener instances in registration order and notifies each one with a
 * no-argument call when fireListeners() runs. addListener ignores a listener already present by
 * equals(), so each listener is notified once per fire, and clear() drops every registration
 * without notifying.
 */
package com.dalralix.dds2.greed.service.handler.amount;

import java.util.ArrayList;
import java.util.List;

public class LotAmountUnitsController implements ILotAmountUnitsController {
    private List<ILotAmountUnitsListener> listeners = new ArrayList<ILotAmountUnitsListener>();

    public void addListener(final ILotAmountUnitsListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(final ILotAmountUnitsListener listener) {
        listeners.remove(listener);
    }

    public void fireListeners() {
        for (ILotAmountUnitsListener listener : listeners) {
            listener.lotAmountUnitsChanged();
        }
    }

    public void clear() {
        listeners.clear();
    }
}
