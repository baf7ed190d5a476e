/*
 * Six constants with no fields or methods; reordering them changes their ordinal() values.
 */
package com.dalralix.dds2.greed.model;

public enum StopOrderType {
    OPEN_IF, STOP_LOSS, TAKE_PROFIT, PART_CLOSE, IFD_STOP, IFD_LIMIT
}
