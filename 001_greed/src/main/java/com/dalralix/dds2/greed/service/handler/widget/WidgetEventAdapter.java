/*
 * Empty implementation of every widget event callback, so a subclass overrides only the events it
 * handles and gets no-op behavior for the rest.
 */
package com.dalralix.dds2.greed.service.handler.widget;

import com.dalralix.dds2.greed.gui.component.widget.IWidget;

public abstract class WidgetEventAdapter implements IWidgetEventListener {
  @Override
  public void onWidgetCreated(IWidget widget) {
  }

  @Override
  public void onWidgetChanged(IWidget widget) {
  }

  @Override
  public void onWidgetDisposed(IWidget widget) {
  }

  @Override
  public void onWidgetSelected(IWidget widget) {
  }

  @Override
  public void onWidgetClosed(IWidget widget) {
  }
}
