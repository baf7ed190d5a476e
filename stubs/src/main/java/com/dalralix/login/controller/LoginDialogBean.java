// Stand-in for the login library's login-dialog settings: the theme and zoom chosen there.
package com.dalralix.login.controller;

public class LoginDialogBean {

    private PlatformThemeValue platformThemeValue = PlatformThemeValue.DEFAULT_THEME;
    private PlatformZoomValue platformZoomValue = PlatformZoomValue.x100;

    public PlatformThemeValue getPlatformThemeValue() {
        return platformThemeValue;
    }

    public void setPlatformThemeValue(PlatformThemeValue platformThemeValue) {
        this.platformThemeValue = platformThemeValue;
    }

    public PlatformZoomValue getPlatformZoomValue() {
        return platformZoomValue;
    }

    public void setPlatformZoomValue(PlatformZoomValue platformZoomValue) {
        this.platformZoomValue = platformZoomValue;
    }
}
