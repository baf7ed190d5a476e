/*
 * Holds one time-interval choice: a fixed descriptor, optional custom from and to bounds, and a
 * display name that localize fills from the descriptor's localization key. Each instance registers
 * with the localization manager when constructed. toString returns the name that localize last
 * stored, so the object can be shown directly in lists.
 */
package com.dalralix.dds2.greed.gui.component;

import com.dalralix.dds2.greed.gui.component.hdm.IntervalDescriptorEnum;
import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

import java.util.Objects;

public class TimeIntervalParameter implements Comparable<TimeIntervalParameter>, ILocalizable{
    private String name;
    private final IntervalDescriptorEnum intervalDescriptor;
    private Long customFrom;
    private Long customTo;

    public TimeIntervalParameter(IntervalDescriptorEnum intervalDescriptor) {
        this.intervalDescriptor = intervalDescriptor;
        LocalizationManager.addLocalizable(this);
    }

    public IntervalDescriptorEnum getIntervalDescriptor() {
        return intervalDescriptor;
    }

    public void setCustomFrom(Long customFrom) {
        this.customFrom = customFrom;
    }

    public Long getCustomFrom() {
        return customFrom;
    }

    public void setCustomTo(Long customTo) {
        this.customTo = customTo;
    }

    public Long getCustomTo() {
        return customTo;
    }

    @Override
    public void localize() {
        name = LocalizationManager.getText(intervalDescriptor.getLocalizationKey());
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Orders only by the descriptor's ordinal. Two instances with the same descriptor but
     * different custom bounds therefore compare as 0, while equals reports them as different.
     */
    @Override
    public int compareTo(TimeIntervalParameter o) {
        return Integer.compare(this.intervalDescriptor.ordinal(),o.intervalDescriptor.ordinal());
    }

    /**
     * Equality and the hash depend on the custom bounds and the localized name, all of which can
     * change after construction. Both results change whenever a setter or localize runs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TimeIntervalParameter that = (TimeIntervalParameter) o;
        return Objects.equals(this.customFrom, that.customFrom) && Objects.equals(this.customTo, that.customTo) && this.getIntervalDescriptor() == that.getIntervalDescriptor() && Objects.equals(this.name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.customFrom, this.customTo, this.getIntervalDescriptor(), this.name);
    }
}
