/*
 * Holds four fixed flags that tell the publisher which subscriber phases to run and whether the
 * after-GUI phase blocks. By default only onEvent is enabled. Subclasses provide the three phase
 * methods themselves.
 */
package com.dalralix.dds2.greed.gui.core;

public abstract class EventAdapter<T extends IEvent> implements IEventSubscriber<T> {

  private final boolean updateGuiBefore;
  private final boolean onEvent;
  private final boolean updateGuiAfter;
  private final boolean waitForUpdateGuiAfterIsFinished;

  public EventAdapter() {
    this(false, true, false, false);
  }

  /**
   * The flags cannot change after construction, so a subscriber's phases stay the same for every
   * event it receives.
   */
  public EventAdapter(boolean updateGuiBefore, boolean onEvent, boolean updateGuiAfter, boolean waitForUpdateGuiAfterIsFinished) {
    this.updateGuiBefore = updateGuiBefore;
    this.onEvent = onEvent;
    this.updateGuiAfter = updateGuiAfter;
    this.waitForUpdateGuiAfterIsFinished = waitForUpdateGuiAfterIsFinished;
  }

  @Override
  public boolean isUpdateGuiBefore() {
    return updateGuiBefore;
  }

  @Override
  public boolean isOnEvent() {
    return onEvent;
  }

  @Override
  public boolean isUpdateGuiAfter() {
    return updateGuiAfter;
  }

  @Override
  public boolean waitForUpdateGuiAfterIsFinished() {
    return waitForUpdateGuiAfterIsFinished;
  }
}
