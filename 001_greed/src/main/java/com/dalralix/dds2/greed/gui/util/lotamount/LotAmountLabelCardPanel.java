package com.dalralix.dds2.greed.gui.util.lotamount;

/**
 * The amount caption shown on a card of a card panel.
 */
public class LotAmountLabelCardPanel extends LotAmountLabel {
    private static final long serialVersionUID = 1L;
}
