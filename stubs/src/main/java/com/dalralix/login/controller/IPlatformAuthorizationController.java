// Stand-in for the login library: the sign-in in progress, which the user may cancel.
package com.dalralix.login.controller;

public interface IPlatformAuthorizationController {
    /** True while a cancelled sign-in is being wound up. */
    boolean isCanceling();

    void setCanceling(boolean canceling);
}
