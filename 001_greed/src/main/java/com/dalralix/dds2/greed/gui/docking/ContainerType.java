package com.dalralix.dds2.greed.gui.docking;

/**
 * The three docking areas of a frame. The title names the area's node in the stored workspace;
 * toString stays the constant's name, since stored values are read back with valueOf.
 */
public enum ContainerType {
    LEFT("LeftContainer"),
    TOP("TopContainer"),
    BOTTOM("BottomContainer");

    private final String title;

    ContainerType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
