// Stand-in for the UI library's themed menu: a localised menu with a named icon, a font family and a look-and-feel text colour.
package com.dalralix.ui.components.popup;

import com.dalralix.ui.components.IAppearanceThemeObservable;
import com.dalralix.ui.l10n.components.JLocalizableMenu;
import com.dalralix.util.ImageFactory;

import javax.swing.Action;

public class CommonMenu extends JLocalizableMenu implements IAppearanceThemeObservable {

    private static final long serialVersionUID = 1L;

    private final MenuTheme theme = new MenuTheme();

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
        theme.setLafPropertyForeground(key);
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
        theme.setResizableIcon(name, type, themeApplicable, ratio);
        applyZoomMode();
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
