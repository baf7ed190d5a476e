/*
 * Time ranges offered for data selection, each carrying the key of its localized label. The
 * declaration order matters because TimeIntervalCmbValue sorts values by ordinal.
 */
package com.dalralix.dds2.greed.gui.component.hdm;

public enum IntervalDescriptorEnum {
    TODAY("hdm.time.range.today"),
    CURRENT_WEEK("hdm.time.range.currentweek"),
    CURRENT_MONTH("hdm.time.range.currentmonth"),
    YESTERDAY("hdm.time.range.yesterday"),
    PREVIOUS_WEEK("hdm.time.range.previousweek"),
    PREVIOUS_MONTH("hdm.time.range.previousmonth"),
    CUSTOM("hdm.time.range.custom"); 
    
    private String localizationKey;

    IntervalDescriptorEnum(String localizationKey) {
        this.localizationKey = localizationKey;
    }
    
    public String getLocalizationKey() {
        return localizationKey;
    }
}
