/*
 * Combo-box entry for one time range. Its label is looked up at construction and again on
 * localize(), and toString returns that label for display.
 */
package com.dalralix.dds2.greed.gui.component.hdm;

import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

public class TimeIntervalCmbValue implements Comparable<TimeIntervalCmbValue>, ILocalizable {
    Long customFromLocalTMZ=null;
    Long customToLocalTMZ=null;
    IntervalDescriptorEnum intervalDescriptor;
    String name;
    
    TimeIntervalCmbValue(IntervalDescriptorEnum intervalDescriptor) {
        this.intervalDescriptor = intervalDescriptor;
        name = LocalizationManager.getText(intervalDescriptor.getLocalizationKey());        
    }
    

    /**
     * Orders entries by enum declaration order, for example TODAY before YESTERDAY before CUSTOM,
     * whatever their labels.
     */
    @Override
    public int compareTo(TimeIntervalCmbValue o) {
        return Integer.compare(intervalDescriptor.ordinal(), o.intervalDescriptor.ordinal());
    }    
       
    @Override
    public void localize() {
        name = LocalizationManager.getText(intervalDescriptor.getLocalizationKey());
    }
    
    @Override
    public String toString() {
        return name;
    }
    
}
