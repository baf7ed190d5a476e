// Stand-in for the login library's login-dialog controller: the members that the platform calls so far.
package com.dalralix.login.controller;

public interface ILoginDialogController {

    /** The folder of the log that the stand-alone launcher writes; null when unknown. */
    String getlocalLogDirectory();

    /** The version of the stand-alone launcher; null when not started by it. */
    String getStandAloneVersion();

    void clearMessages();

    /** The settings chosen in the login dialog. */
    LoginDialogBean getLoginDialogBean();

    /** The settings of the login dialog; with reload set they are read again from where the launcher keeps them. */
    LoginDialogBean getLoginDialogBean(boolean reload);
}
