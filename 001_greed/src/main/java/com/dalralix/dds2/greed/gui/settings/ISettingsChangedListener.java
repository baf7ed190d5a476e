package com.dalralix.dds2.greed.gui.settings;

/**
 * Told when a group of settings has changed; settings is what changed, or null.
 */
public interface ISettingsChangedListener {

    void settingsChanged(Object settings);
}
