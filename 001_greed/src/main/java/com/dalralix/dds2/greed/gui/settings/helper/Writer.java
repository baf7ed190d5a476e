/*
 * Stores one object of type T into the given preferences node.
 */
package com.dalralix.dds2.greed.gui.settings.helper;

import java.util.prefs.Preferences;

public interface Writer<T> {
  void write(Preferences node, T object);
}
