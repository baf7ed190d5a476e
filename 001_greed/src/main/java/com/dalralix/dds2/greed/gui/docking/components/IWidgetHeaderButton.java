/*
 * Empty marker interface implemented by header buttons such as CloseWidgetButton.
 */
package com.dalralix.dds2.greed.gui.docking.components;

public interface IWidgetHeaderButton {
}
