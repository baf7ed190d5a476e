/*
 * Marker type for every event that subscribers receive and the publisher delivers.
 */
package com.dalralix.dds2.greed.gui.core;

public interface IEvent {
}
