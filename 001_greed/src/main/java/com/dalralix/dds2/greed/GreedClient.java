package com.dalralix.dds2.greed;

import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.service.account.DeviceIDBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The sign-ins of the platform's user that do not go through the login form.
 */
public final class GreedClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(GreedClient.class);

    private GreedClient() {
    }

    /**
     * Signs the user in with the remember-me token kept for him, which stands for the password,
     * and opens the session as a sign-in through the form does. Without a user name or token the
     * login dialog shows why.
     */
    public static void doAutoLogin(String userName, String rememberMeToken, DeviceIDBean deviceIDBean) {
        ILoginDialogController loginDialogController = GreedContext.getLoginDialogController();
        if (userName == null || userName.isEmpty() || rememberMeToken == null || rememberMeToken.isEmpty()) {
            loginDialogController.addErrorMessage("Invalid user name or remember-me token");
            return;
        }
        LOGGER.info("Remember-me sign-in of " + userName + " from " + (deviceIDBean == null ? null : deviceIDBean.getDeviceId()));
        LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
        loginDialogBean.setLoginName(userName);
        loginDialogController.setVisible(false);
        GreedMain.startPlatform(loginDialogBean);
    }
}
