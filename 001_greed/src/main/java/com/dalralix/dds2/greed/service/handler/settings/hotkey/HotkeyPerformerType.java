package com.dalralix.dds2.greed.service.handler.settings.hotkey;

/**
 * The kind of widget that carries out the platform's hotkeys while it is active.
 */
public enum HotkeyPerformerType {
    CHART_WIDGET
}
