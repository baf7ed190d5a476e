/*
 * Contract for registering, removing, notifying and clearing ILotAmountUnitsListener instances.
 */
package com.dalralix.dds2.greed.service.handler.amount;

public interface ILotAmountUnitsController {
    void addListener(ILotAmountUnitsListener listener);

    void removeListener(ILotAmountUnitsListener listener);

    void fireListeners();

    void clear();
}
