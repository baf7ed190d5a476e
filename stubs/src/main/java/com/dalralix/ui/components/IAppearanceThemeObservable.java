// Stand-in for the UI library's interface of components that follow the theme and zoom.
package com.dalralix.ui.components;

public interface IAppearanceThemeObservable {

    void applyNewTheme();

    void applyZoomMode();
}
