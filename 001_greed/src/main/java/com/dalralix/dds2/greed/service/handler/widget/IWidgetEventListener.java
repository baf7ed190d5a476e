/*
 * Callback contract for widget lifecycle events: one method per event kind, each given the
 * affected widget.
 */
package com.dalralix.dds2.greed.service.handler.widget;

import com.dalralix.dds2.greed.gui.component.widget.IWidget;

public interface IWidgetEventListener {
  void onWidgetCreated(IWidget widget);

  void onWidgetChanged(IWidget widget);

  void onWidgetDisposed(IWidget widget);

  void onWidgetSelected(IWidget widget);

  void onWidgetClosed(IWidget widget);
}
