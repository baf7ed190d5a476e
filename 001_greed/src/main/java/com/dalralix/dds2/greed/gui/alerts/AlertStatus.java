package com.dalralix.dds2.greed.gui.alerts;

/**
 * Only active alerts fire; a fired alert is completed.
 */
public enum AlertStatus {
    ACTIVE, INACTIVE, COMPLETED
}
