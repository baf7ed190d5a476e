/*
 * Keeps an ordered list of listeners and broadcasts widget events to them synchronously, in
 * registration order, on the calling thread. Group changes are forwarded as ordinary change
 * events, so listeners cannot tell the two apart. clear drops every registered listener at once.
 */
package com.dalralix.dds2.greed.service.handler.widget;

import com.dalralix.dds2.greed.gui.component.widget.IWidget;

import java.util.ArrayList;
import java.util.List;

public class WidgetEventManager implements IWidgetEventManager {
  private List<IWidgetEventListener> listeners = new ArrayList<IWidgetEventListener>();

  @Override
  public void addWidgetEventListener(IWidgetEventListener listener) {
    // A duplicate registration is ignored, so each listener gets an event at most once per fire;
    // contains compares by equals.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  @Override
  public void removeWidgetEventListener(IWidgetEventListener listener) {
    listeners.remove(listener);
  }

  @Override
  public void fireWidgetCreatedEvent(IWidget widget) {
    // Listeners must not add or remove listeners from inside a callback, because the loop walks
    // the live list and ArrayList's iterator would throw ConcurrentModificationException.
    for (IWidgetEventListener listener : listeners) {
      listener.onWidgetCreated(widget);
    }
  }

  @Override
  public void fireWidgetChangedEvent(IWidget widget) {
    for (IWidgetEventListener listener : listeners) {
      listener.onWidgetChanged(widget);
    }
  }

  @Override
  public void fireWidgetGroupChangedEvent(IWidget widget) {
    fireWidgetChangedEvent(widget);
  }

  @Override
  public void fireWidgetDisposedEvent(IWidget widget) {
    for (IWidgetEventListener listener : listeners) {
      listener.onWidgetDisposed(widget);
    }
  }

  @Override
  public void fireWidgetSelectedEvent(IWidget widget) {
    for (IWidgetEventListener listener : listeners) {
      listener.onWidgetSelected(widget);
    }
  }

  @Override
  public void fireWidgetClosedEvent(IWidget widget) {
    for (IWidgetEventListener listener : listeners) {
      listener.onWidgetClosed(widget);
    }
  }

  @Override
  public void clear() {
    listeners.clear();
  }
}
