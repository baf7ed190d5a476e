package com.dalralix.dds2.greed.util;

/**
 * Told every second of the platform's server time.
 */
public interface ClockListener {

    void updateTime(Long serverTime);
}
