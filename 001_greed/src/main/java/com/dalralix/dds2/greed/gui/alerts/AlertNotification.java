package com.dalralix.dds2.greed.gui.alerts;

/**
 * What a fired alert does besides completing.
 */
public enum AlertNotification {
    SOUND_AND_POPUP, SOUND
}
