/*
 * Exposes the integer panel id of whatever object implements it.
 */
package com.dalralix.dds2.greed.gui.component.chart.holders;

public interface IPanelIdHolder {
    public int getPanelId();
}
