/*
 * Defines three event phases, and the publisher runs each one only when its matching flag returns
 * true.
 */
package com.dalralix.dds2.greed.gui.core;

public interface IEventSubscriber<T extends IEvent> {

  void updateGuiBefore(T event);

  void onEvent(T event);

  void updateGuiAfter(T event);

  boolean isUpdateGuiBefore();

  boolean isOnEvent();

  boolean isUpdateGuiAfter();

  boolean waitForUpdateGuiAfterIsFinished();
}
