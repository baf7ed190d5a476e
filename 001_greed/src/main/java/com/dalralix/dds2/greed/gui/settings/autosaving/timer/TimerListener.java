/*
 * Single-method callback that a timer calls once per tick.
 */
package com.dalralix.dds2.greed.gui.settings.autosaving.timer;

public interface TimerListener {
    void onTimerTick();
}
