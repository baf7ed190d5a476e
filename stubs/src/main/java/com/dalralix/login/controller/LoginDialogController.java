// Stand-in for the login library's login-dialog controller: shows the sign-in form and hands a signed-in user to the platform.
package com.dalralix.login.controller;

import com.dalralix.api.impl.connect.PlatformSessionClientBean;
import com.dalralix.login.service.account.storage.api.AccountService;
import com.dalralix.login.service.account.storage.api.IAccountService;
import com.dalralix.login.ui.LoginForm;
import com.dalralix.ui.l10n.LocalizationManager;

import java.util.function.Consumer;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

public class LoginDialogController implements ILoginDialogController, IPlatformAuthorizationController {

    private static final String SETTINGS_NODE = "loginSettings";
    private static final String THEME = "theme";
    private static final String ZOOM = "zoom";
    private static final String MAX_HEAP_SIZE = "maxHeapSize";
    private static final String SHOW_JAVA_HEAP_SIZE = "showJavaHeapSize";
    private static final String USE_SYSTEM_MAX_HEAP_SIZE = "useSystemMaxHeapSize";
    private static final String LANGUAGE = "language";

    private final LoginDialogBean bean = new LoginDialogBean();
    private final IAccountService accountService = new AccountService();
    private final LoginForm loginForm;

    /** onLogin is called on the event dispatch thread with the bean of each user the form accepts. */
    public LoginDialogController(Consumer<LoginDialogBean> onLogin) {
        // the language kept in the settings is the one the platform starts in
        String languageTag = getSettingsNode().get(LANGUAGE, null);
        for (LocalizationManager.Language language : LocalizationManager.Language.values()) {
            if (language.locale.toLanguageTag().equals(languageTag)) {
                bean.setPlatformLanguage(new Language(language.locale));
                LocalizationManager.changeLanguage(language);
            }
        }
        // the form shows the kept settings
        loadAndGetSettings();
        loginForm = new LoginForm((user, password) -> {
            bean.setLoginName(user);
            // the form signs in with a password
            PlatformSessionClientBean.getInstance().setScheme("password");
            onLogin.accept(bean);
        });
    }

    public String getlocalLogDirectory() {
        return null;
    }

    public String getStandAloneVersion() {
        return null;
    }

    public void clearMessages() {
        SwingUtilities.invokeLater(() -> loginForm.setMessage(null));
    }

    public LoginDialogBean getLoginDialogBean() {
        return bean;
    }

    public LoginDialogBean getLoginDialogBean(boolean reload) {
        return bean;
    }

    public void setVisible(boolean visible) {
        SwingUtilities.invokeLater(() -> loginForm.setVisible(visible));
    }

    public IAccountService getAccountService() {
        return accountService;
    }

    private volatile boolean canceling;

    public boolean isCanceling() {
        return canceling;
    }

    public void setCanceling(boolean canceling) {
        this.canceling = canceling;
    }

    public void addErrorMessage(String message) {
        SwingUtilities.invokeLater(() -> loginForm.addMessage(message));
    }

    public void setLoginDialogState(LoginDialogState state) {
        SwingUtilities.invokeLater(() -> loginForm.setBusy(state == LoginDialogState.AUTHORIZATION_IN_PROGRESS));
    }

    /** The form has the user and password view only. */
    public void setView(LoginDialogView view) {
        SwingUtilities.invokeLater(() -> loginForm.setBusy(false));
    }

    public void setFocus(LoginDialogComponents component, boolean selectAll) {
        SwingUtilities.invokeLater(() -> loginForm.focusField(component == LoginDialogComponents.LOGIN_FIELD, selectAll));
    }

    public void setPassword(String password) {
        SwingUtilities.invokeLater(() -> loginForm.setPassword(password));
    }

    public void setProgressBarIndeterminate(boolean indeterminate) {
        SwingUtilities.invokeLater(() -> loginForm.setBusy(indeterminate));
    }

    /** The form offers no sign-in with a PIN. */
    public boolean isPinSelected() {
        return false;
    }

    /** Without PIN sign-in there is no captcha: the form is made ready for the next sign-in. */
    public void obtainCaptcha() {
        SwingUtilities.invokeLater(() -> loginForm.setBusy(false));
    }

    public void restoreCaptchaProgressBar() {
        SwingUtilities.invokeLater(() -> loginForm.setBusy(false));
    }

    public LoginDialogBean loadAndGetSettings() {
        Preferences settings = getSettingsNode();
        bean.setPlatformThemeValue(PlatformThemeValue.valueOf(settings.get(THEME, bean.getPlatformThemeValue().name())));
        bean.setPlatformZoomValue(PlatformZoomValue.valueOf(settings.get(ZOOM, bean.getPlatformZoomValue().name())));
        bean.setMaxHeapSize(settings.get(MAX_HEAP_SIZE, bean.getMaxHeapSize()));
        bean.setShowJavaHeapSize(settings.getBoolean(SHOW_JAVA_HEAP_SIZE, bean.isShowJavaHeapSize()));
        bean.setUseSystemMaxHeapSize(settings.getBoolean(USE_SYSTEM_MAX_HEAP_SIZE, bean.isUseSystemMaxHeapSize()));
        return bean;
    }

    public void saveSettings(LoginDialogBean loginDialogBean) {
        Preferences settings = getSettingsNode();
        settings.put(THEME, loginDialogBean.getPlatformThemeValue().name());
        settings.put(ZOOM, loginDialogBean.getPlatformZoomValue().name());
        settings.put(MAX_HEAP_SIZE, loginDialogBean.getMaxHeapSize());
        settings.putBoolean(SHOW_JAVA_HEAP_SIZE, loginDialogBean.isShowJavaHeapSize());
        settings.putBoolean(USE_SYSTEM_MAX_HEAP_SIZE, loginDialogBean.isUseSystemMaxHeapSize());
        if (loginDialogBean.getPlatformLanguage() != null) {
            settings.put(LANGUAGE, loginDialogBean.getPlatformLanguage().getLocale().toLanguageTag());
        }
    }

    private static Preferences getSettingsNode() {
        return Preferences.userRoot().node(SETTINGS_NODE);
    }
}
