// Stand-in for the login library's login-dialog controller: the members that the platform calls so far.
package com.dalralix.login.controller;

import com.dalralix.login.service.account.storage.api.IAccountService;
import com.dalralix.ui.l10n.LocalizationManager;

import java.util.ArrayList;
import java.util.List;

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

    /** Shows the sign-in dialog, or hides it. */
    void setVisible(boolean visible);

    /** The store of the users' remember-me tokens. */
    IAccountService getAccountService();

    /** The languages that the dialog offers: one per language of the UI library. */
    default List<Language> getPlatformLanguages() {
        List<Language> languages = new ArrayList<>();
        for (LocalizationManager.Language language : LocalizationManager.Language.values()) {
            languages.add(new Language(language.locale));
        }
        return languages;
    }

    /** The states of the dialog during a sign-in. */
    enum LoginDialogState {
        AUTHORIZATION_READY, AUTHORIZATION_IN_PROGRESS
    }

    /** The views of the dialog. */
    enum LoginDialogView {
        USER_PASSWORD_VIEW
    }

    // The members below have no effect unless the dialog implements them (LoginDialogController does).

    /** Adds a line to the error text of the dialog. */
    default void addErrorMessage(String message) {
    }

    default void setLoginDialogState(LoginDialogState state) {
    }

    default void setView(LoginDialogView view) {
    }

    default void setFocus(LoginDialogComponents component, boolean selectAll) {
    }

    default void setPassword(String password) {
    }

    default void setProgressBarIndeterminate(boolean indeterminate) {
    }

    /** True when the user signs in with a PIN of a captcha picture. */
    default boolean isPinSelected() {
        return false;
    }

    /** Fetches a new captcha picture for the PIN. */
    default void obtainCaptcha() {
    }

    /** Puts the progress bar back in place of the captcha picture. */
    default void restoreCaptchaProgressBar() {
    }

    /** The settings of the login dialog as last saved (theme, zoom, heap). */
    LoginDialogBean loadAndGetSettings();

    /** Keeps the settings for the next sign-in and start. */
    void saveSettings(LoginDialogBean loginDialogBean);
}
