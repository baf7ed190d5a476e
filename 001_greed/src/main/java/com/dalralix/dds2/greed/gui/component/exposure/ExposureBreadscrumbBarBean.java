package com.dalralix.dds2.greed.gui.component.exposure;

import com.dalralix.ui.l10n.LocalizationManager;

/**
 * One step of the exposure path: all currencies, one currency's instruments, or one instrument's
 * positions.
 */
public class ExposureBreadscrumbBarBean {

    public enum Level {
        CURRENCIES, INSTRUMENTS, POSITIONS
    }

    private final Level level;
    private final String name;

    public ExposureBreadscrumbBarBean(Level level, String name) {
        this.level = level;
        this.name = name;
    }

    public Level getLevel() {
        return level;
    }

    /** The currency or instrument of the step; null for all currencies. */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name == null ? LocalizationManager.getText("exposure.panel.currencies") : name;
    }
}
