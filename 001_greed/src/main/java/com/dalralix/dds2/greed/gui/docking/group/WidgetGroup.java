package com.dalralix.dds2.greed.gui.docking.group;

/**
 * A group of linked widgets: charts of one group follow each other's scrolling, crosshair and
 * candle measuring. A group is itself; two groups are never equal.
 */
public final class WidgetGroup {
}
