// Stand-in for the login library's theme choice of the login dialog.
package com.dalralix.login.controller;

public enum PlatformThemeValue {
    DEFAULT_THEME,
    DARK_THEME,
    DARK_BLUE_THEME
}
