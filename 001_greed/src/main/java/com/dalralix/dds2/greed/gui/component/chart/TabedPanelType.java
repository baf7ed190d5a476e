package com.dalralix.dds2.greed.gui.component.chart;

/**
 * Tab content kinds. Each constant's position fixes its ordinal value.
 */
public enum TabedPanelType {
    /**
     * First layer chart 
     */
    CHART, 
    /**
     * Second layer chart
     */
    HT_CHART, 
    STRATEGY, 
    VISUAL_STRATEGY, 
    /**
     * Tab for plugin
     */
    PLUGIN, 
    /**
     * Tab for indicators
     */
    INDICATOR,
    OTHER;   
}
