// Stand-in for the login library's default login-form settings: the heap settings of a fresh installation.
package com.dalralix.login.settings;

public class DefaultLoginFormSettins {

    public String getMaxHeapSize() {
        return "1024m";
    }

    public boolean isShowJavaHeapSize() {
        return false;
    }

    public boolean isUseSystemMaxHeapSize() {
        return true;
    }
}
