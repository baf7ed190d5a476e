/*
 * Base class for subscribers that only run updateGuiAfter on the Swing event thread;
 * updateGuiBefore and onEvent are switched off and fixed as empty methods.
 */
package com.dalralix.dds2.greed.gui.core;

/**
 * Event processor for Gui threads
 */
public abstract class GuiEventOnlyAdapter<T extends IEvent> extends EventAdapter<T> {

  public GuiEventOnlyAdapter() {
    this(false);
  }
  
  public GuiEventOnlyAdapter(boolean waitForUpdateGuiAfterIsFinished) {
    super(false, false, true, waitForUpdateGuiAfterIsFinished);
  }
  
  @Override
  public final void updateGuiBefore(T event) {

  }

  @Override
  public final void onEvent(T event) {

  }
}
