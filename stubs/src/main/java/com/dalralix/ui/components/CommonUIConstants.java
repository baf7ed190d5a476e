// Stand-in for the UI library's shared icons: the platform icon and the clear ("cross") icons of cleanable fields, blank placeholders unless the image is on the class path.
package com.dalralix.ui.components;

import com.dalralix.util.ImageFactory;

import javax.swing.ImageIcon;

public final class CommonUIConstants {

    public static final ImageIcon PLATFORM_ICON = ImageFactory.getIcon("platform_icon.png");
    public static final ImageIcon CLEAN_ICON = ImageFactory.getIcon("clean.png");
    public static final ImageIcon CLEAN_HOVER_ICON = ImageFactory.getIcon("clean_hover.png");

    private CommonUIConstants() {
    }
}
