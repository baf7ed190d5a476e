package com.dalralix.dds2.greed.gui.util.lotamount;

/**
 * Something that shows amounts and must follow when the amount unit changes.
 */
public interface LotAmountChangable {

    void changeLot();
}
