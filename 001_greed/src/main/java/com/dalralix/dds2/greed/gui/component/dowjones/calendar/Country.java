/*
 * Empty interface that declares no members.
 */
package com.dalralix.dds2.greed.gui.component.dowjones.calendar;

public interface Country {
}
