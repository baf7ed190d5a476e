// Stand-in for the UI library's themed menu: a localised menu with a named icon, a font family and a look-and-feel text colour.
package com.dalralix.ui.components.popup;

import com.dalralix.ui.components.IAppearanceThemeObservable;
import com.dalralix.ui.l10n.components.JLocalizableMenu;
import com.dalralix.util.ImageFactory;

import java.awt.Font;

import javax.swing.Action;
import javax.swing.UIManager;

public class CommonMenu extends JLocalizableMenu implements IAppearanceThemeObservable {

    private static final long serialVersionUID = 1L;

    private String lafPropertyForeground;
    private String iconName;
    private ImageFactory.ImageType iconType;
    private float iconRatio = ImageFactory.DEFAULT_IMAGE_RATIO;
    private String customFontName;

    public CommonMenu() {
        super();
    }

    public CommonMenu(String textKey) {
        super(textKey);
    }

    public CommonMenu(Action action) {
        super(action);
    }

    /** The text colour is the look-and-feel colour of that key. */
    public void setLafPropertyForeground(String key) {
        lafPropertyForeground = key;
        applyNewTheme();
    }

    public void setResizableIcon(String name, boolean themeApplicable) {
        setResizableIcon(name, null, themeApplicable);
    }

    public void setResizableIcon(String name, ImageFactory.ImageType type, boolean themeApplicable) {
        setResizableIcon(name, type, themeApplicable, ImageFactory.DEFAULT_IMAGE_RATIO);
    }

    /** The named image, scaled by the ratio; without a type it follows the theme when asked to. */
    public void setResizableIcon(String name, ImageFactory.ImageType type, boolean themeApplicable, float ratio) {
        iconName = name;
        iconType = type != null ? type : themeApplicable ? ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE : ImageFactory.ImageType.STATIC;
        iconRatio = ratio;
        applyZoomMode();
    }

    /** The text is drawn in the font of that family, at the current size and style. */
    public void setCustomFontName(String fontName) {
        customFontName = fontName;
        applyNewTheme();
    }

    @Override
    public void applyNewTheme() {
        if (lafPropertyForeground != null && UIManager.getColor(lafPropertyForeground) != null) {
            setForeground(UIManager.getColor(lafPropertyForeground));
        }
        Font font = getFont();
        if (customFontName != null && font != null) {
            setFont(new Font(customFontName, font.getStyle(), font.getSize()));
        }
    }

    @Override
    public void applyZoomMode() {
        if (iconName != null) {
            setIcon(ImageFactory.getResizedIcon(iconName, iconType, null, iconRatio));
        }
    }
}
