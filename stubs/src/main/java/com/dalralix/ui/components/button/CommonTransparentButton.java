// Stand-in for the UI library's flat icon button: a button without fill or border that shows a named icon.
package com.dalralix.ui.components.button;

import com.dalralix.util.ImageFactory;

import javax.swing.JButton;

public class CommonTransparentButton extends JButton {

    private static final long serialVersionUID = 1L;

    public CommonTransparentButton() {
        setOpaque(false);
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
    }

    public void setResizableIcon(String name, boolean themeApplicable) {
        setResizableIcon(name, null, themeApplicable, ImageFactory.DEFAULT_IMAGE_RATIO);
    }

    /** The named image scaled by the ratio; without a type it follows the theme when asked to. */
    public void setResizableIcon(String name, ImageFactory.ImageType type, boolean themeApplicable, float ratio) {
        ImageFactory.ImageType iconType = type != null ? type : themeApplicable ? ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE : ImageFactory.ImageType.STATIC;
        setIcon(ImageFactory.getResizedIcon(name, iconType, null, ratio));
    }
}
