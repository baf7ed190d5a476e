/*
 * Tiling modes for undocked frames, each holding the localization key of its menu label, returned
 * by getLabel.
 */
package com.dalralix.dds2.greed.gui.component.chart;

public enum FramesState {
    CUSTOM("item.custom.mode"), ORDERED("item.tile.ordered"), HORIZONTAL("item.tile.horizontal"), VERTICAL("item.tile.vertical");

    private String label;

    private FramesState(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }


}
