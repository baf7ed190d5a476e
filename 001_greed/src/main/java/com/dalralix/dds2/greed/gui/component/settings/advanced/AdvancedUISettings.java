/*
 * Top and left offsets shared by the settings tabs for placing their content.
 */
package com.dalralix.dds2.greed.gui.component.settings.advanced;

public class AdvancedUISettings {
    public final static int TOP_OFFSET_IN_ALL_TABS = 12; 
    public final static int LEFT_OFFSET_IN_ALL_TABS = 15; 
}
