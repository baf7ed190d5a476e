/*
 * Single no-argument callback that a controller calls on each registered listener.
 */
package com.dalralix.dds2.greed.service.handler.amount;

public interface ILotAmountUnitsListener {
    void lotAmountUnitsChanged();
}
