/*
 * Base class for subscribers that do their work only in onEvent, on the publishing worker thread;
 * both GUI hooks are switched off and fixed as empty methods.
 */
package com.dalralix.dds2.greed.gui.core;

/**
 * Event processor for non Gui threads
 */
public abstract class BusinessEventOnlyAdapter<T extends IEvent> extends EventAdapter<T> {

  public BusinessEventOnlyAdapter() {
    this(false);
  }
  
  public BusinessEventOnlyAdapter(boolean waitForUpdateGuiAfterIsFinished) {
    super(false, true, false, waitForUpdateGuiAfterIsFinished);
  }

  @Override
  public final void updateGuiBefore(T event) {
  }

  @Override
  public final void updateGuiAfter(T event) {
  }
}
