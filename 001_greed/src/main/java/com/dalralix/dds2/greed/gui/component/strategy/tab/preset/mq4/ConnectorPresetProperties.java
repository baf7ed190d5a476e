/*
 * Holds the name given to the single preset that each new connector bean starts with.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab.preset.mq4;

public interface ConnectorPresetProperties {

    String DEFAULT_PRESET_NAME = "defaultPreset";
}
