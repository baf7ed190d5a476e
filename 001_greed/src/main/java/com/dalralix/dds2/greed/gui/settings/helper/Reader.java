/*
 * Builds one object of type T from the given preferences node.
 */
package com.dalralix.dds2.greed.gui.settings.helper;

import java.util.prefs.Preferences;

public interface Reader<T> {
  T read(Preferences node);
}
