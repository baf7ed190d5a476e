// Stand-in for the UI library's themed menu item: a localised menu item with a named icon, a font family and a look-and-feel text colour.
package com.dalralix.ui.components.popup;

import com.dalralix.ui.components.IAppearanceThemeObservable;
import com.dalralix.ui.l10n.components.JLocalizableMenuItem;
import com.dalralix.util.ImageFactory;

import javax.swing.Icon;

public class CommonMenuItem extends JLocalizableMenuItem implements IAppearanceThemeObservable {

    private static final long serialVersionUID = 1L;

    private final MenuTheme theme = new MenuTheme();

    public CommonMenuItem() {
        super();
    }

    public CommonMenuItem(String textKey) {
        super(textKey);
    }

    public CommonMenuItem(String textKey, Icon icon) {
        super(textKey, icon);
    }

    public void setResizableIcon(String name, boolean themeApplicable) {
        setResizableIcon(name, null, themeApplicable);
    }

    public void setResizableIcon(String name, ImageFactory.ImageType type, boolean themeApplicable) {
        setResizableIcon(name, type, themeApplicable, ImageFactory.DEFAULT_IMAGE_RATIO);
    }

    /** The named image, scaled by the ratio; without a type it follows the theme when asked to. */
    public void setResizableIcon(String name, ImageFactory.ImageType type, boolean themeApplicable, float ratio) {
        theme.setResizableIcon(name, type, themeApplicable, ratio);
        applyZoomMode();
    }

    /** The text is drawn in the font of that family, at the current size and style. */
    public void setCustomFontName(String fontName) {
        theme.setCustomFontName(fontName);
        applyNewTheme();
    }

    @Override
    public void applyNewTheme() {
        theme.applyNewTheme(this);
    }

    @Override
    public void applyZoomMode() {
        theme.applyZoomMode(this);
    }
}
