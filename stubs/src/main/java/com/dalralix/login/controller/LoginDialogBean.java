// Stand-in for the login library's login-dialog settings: the theme and zoom chosen there and the heap settings of the next start.
package com.dalralix.login.controller;

import com.dalralix.login.settings.DefaultLoginFormSettins;

public class LoginDialogBean {

    private PlatformThemeValue platformThemeValue = PlatformThemeValue.DEFAULT_THEME;
    private PlatformZoomValue platformZoomValue = PlatformZoomValue.x100;
    private final DefaultLoginFormSettins defaults = new DefaultLoginFormSettins();
    private String maxHeapSize = defaults.getMaxHeapSize();
    private boolean showJavaHeapSize = defaults.isShowJavaHeapSize();
    private boolean useSystemMaxHeapSize = defaults.isUseSystemMaxHeapSize();
    private String loginName;
    private PlatformEnvironment platformEnvironment = PlatformEnvironment.DEMO;
    private Language platformLanguage;
    private boolean autologin;
    private boolean autoLoginIgnore;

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

    /** The maximum heap (such as "1024m") that the launcher gives the next start. */
    public String getMaxHeapSize() {
        return maxHeapSize;
    }

    public void setMaxHeapSize(String maxHeapSize) {
        this.maxHeapSize = maxHeapSize;
    }

    public boolean isShowJavaHeapSize() {
        return showJavaHeapSize;
    }

    public void setShowJavaHeapSize(boolean showJavaHeapSize) {
        this.showJavaHeapSize = showJavaHeapSize;
    }

    /** True when the next start leaves the maximum heap to the JVM. */
    public boolean isUseSystemMaxHeapSize() {
        return useSystemMaxHeapSize;
    }

    public void setUseSystemMaxHeapSize(boolean useSystemMaxHeapSize) {
        this.useSystemMaxHeapSize = useSystemMaxHeapSize;
    }

    /** The user name that signed in last; null before. */
    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /** The environment chosen for the sign-in. */
    public PlatformEnvironment getPlatformEnvironment() {
        return platformEnvironment;
    }

    /** True when the user asked to be signed in with the remembered token next time. */
    public boolean isAutologin() {
        return autologin;
    }

    /** True when this start must not sign in by itself (for example after a logout). */
    public boolean isAutoLoginIgnore() {
        return autoLoginIgnore;
    }

    /** The language chosen for the sign-in dialog and the platform; null before one is chosen. */
    public Language getPlatformLanguage() {
        return platformLanguage;
    }

    public void setPlatformLanguage(Language platformLanguage) {
        this.platformLanguage = platformLanguage;
    }
}
