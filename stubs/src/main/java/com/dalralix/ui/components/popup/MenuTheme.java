// Part of the UI library stand-in: the look-and-feel text colour, font family and named icon that the themed menu and menu item hold.
package com.dalralix.ui.components.popup;

import com.dalralix.util.ImageFactory;

import java.awt.Font;
import java.io.Serializable;

import javax.swing.JMenuItem;
import javax.swing.UIManager;

final class MenuTheme implements Serializable {

    private static final long serialVersionUID = 1L;

    private String lafPropertyForeground;
    private String iconName;
    private ImageFactory.ImageType iconType;
    private float iconRatio = ImageFactory.DEFAULT_IMAGE_RATIO;
    private String customFontName;

    void setLafPropertyForeground(String key) {
        lafPropertyForeground = key;
    }

    void setResizableIcon(String name, ImageFactory.ImageType type, boolean themeApplicable, float ratio) {
        iconName = name;
        iconType = type != null ? type : themeApplicable ? ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE : ImageFactory.ImageType.STATIC;
        iconRatio = ratio;
    }

    void setCustomFontName(String fontName) {
        customFontName = fontName;
    }

    void applyNewTheme(JMenuItem item) {
        if (lafPropertyForeground != null && UIManager.getColor(lafPropertyForeground) != null) {
            item.setForeground(UIManager.getColor(lafPropertyForeground));
        }
        Font font = item.getFont();
        if (customFontName != null && font != null) {
            item.setFont(new Font(customFontName, font.getStyle(), font.getSize()));
        }
    }

    void applyZoomMode(JMenuItem item) {
        if (iconName != null) {
            item.setIcon(ImageFactory.getResizedIcon(iconName, iconType, null, iconRatio));
        }
    }
}
