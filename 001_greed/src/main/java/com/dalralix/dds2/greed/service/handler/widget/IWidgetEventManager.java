package com.dalralix.dds2.greed.service.handler.widget;

import com.dalralix.dds2.greed.gui.component.widget.IWidget;

/**
 * Broadcasts widget events to the registered listeners. clear() removes every listener at once,
 * and later events then reach nobody.
 */
public interface IWidgetEventManager {
  void fireWidgetCreatedEvent(IWidget widget);

  void fireWidgetChangedEvent(IWidget widget);

  void fireWidgetDisposedEvent(IWidget widget);

  void fireWidgetSelectedEvent(IWidget widget);

  void fireWidgetClosedEvent(IWidget widget);

  /** The widget joined or left a widget group; told to the listeners as a change of the widget. */
  void fireWidgetGroupChangedEvent(IWidget widget);

  void addWidgetEventListener(IWidgetEventListener listener);

  void removeWidgetEventListener(IWidgetEventListener listener);

  void clear();

}
