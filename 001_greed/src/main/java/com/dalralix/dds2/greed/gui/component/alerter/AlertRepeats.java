package com.dalralix.dds2.greed.gui.component.alerter;

/**
 * How many times the sound of a fired alert plays; LOOP plays it until the alert is no longer active.
 */
public enum AlertRepeats {
    ONCE(1), TWICE(2), THREE_TIMES(3), FIVE_TIMES(5), LOOP(-1);

    private final int repeats;

    AlertRepeats(int repeats) {
        this.repeats = repeats;
    }

    public int getRepeats() {
        return repeats;
    }
}
