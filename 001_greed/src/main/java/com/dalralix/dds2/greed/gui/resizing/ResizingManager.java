package com.dalralix.dds2.greed.gui.resizing;

import com.dalralix.service.UICoreServiceProvider;

import java.awt.Dimension;

/**
 * Sizes of the platform's small components, grown with the zoom that the user chose.
 */
public final class ResizingManager {

    public enum ComponentSize {
        SIZE_100X22(100, 22),
        SIZE_110X22(110, 22),
        SIZE_160X22(160, 22);

        private final int width;
        private final int height;

        ComponentSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /** The size at the current zoom. */
        public Dimension getSize() {
            float ratio = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio();
            return new Dimension(Math.round(width * ratio), Math.round(height * ratio));
        }
    }

    private ResizingManager() {
    }
}
