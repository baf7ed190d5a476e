/*
 * Logs the user out of the platform. doAction first builds a remote-log message marking the logout
 * as started by the user. It then tries to delete the RememberMe token for the current login name
 * and platform environment, through the login dialog controller's account service. A failed
 * deletion is only logged and never stops the logout. Next it posts a connect notification that
 * carries the message, and it ends with PlatformInitUtils.logOut.
 */
package com.dalralix.dds2.greed.actions;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.remotelog.AlsMessageBean;
import com.dalralix.dds2.greed.remotelog.AlsMessageFactory;
import com.dalralix.dds2.greed.remotelog.AlsTranslationKeys;
import com.dalralix.dds2.greed.remotelog.RemoteLogMessageType;
import com.dalralix.dds2.greed.util.NotificationUtils;
import com.dalralix.dds2.greed.util.PlatformInitUtils;
import com.dalralix.dds2.greed.util.SLogger;
import com.dalralix.dds2.greed.util.SLogger.ISSUE;
import com.dalralix.dds2.greed.util.SLogger.LogName;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.service.account.storage.api.IAccountService;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.dalralix.dds2.greed.util.SLogger.STRING_BUFFER;

public class ApplicationLogOutEvent extends AppActionEvent {

	private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationLogOutEvent.class);

    public ApplicationLogOutEvent() {
        super("Application log out", false, false);
        SLogger.add(Arrays.asList(ISSUE.JFOREX_9102, ISSUE.JFOREX_9607), this, LogName.APLICATION_LOGOUT_EVENT, STRING_BUFFER.get().append("constructor"), true);
    }

    /**
     * logout from platform
     */
    @Override
    public void doAction() {
        // The message is built before the token step, so it reaches the notification whatever
        // happens to the token.
        AlsMessageBean alsMsgReason = AlsMessageFactory.create(RemoteLogMessageType.CONNECTION, AlsTranslationKeys.Connection.PLATFORM_LOGOUT_INITIALIZED_BY_USER);
        String exceptionMsg = "Cannot delete the RememberMe token. ";
        // The whole lookup chain from controller to bean to account service sits inside the try.
        // Any exception there, such as a missing controller or bean, is logged and the logout
        // still goes ahead.
        try {
            ILoginDialogController loginDialogController = GreedContext.getLoginDialogController();
            LoginDialogBean bean = loginDialogController.getLoginDialogBean();
            PlatformEnvironment environment = bean.getPlatformEnvironment();
            String loginName = bean.getLoginName();
            // A null or empty login name skips token deletion without logging anything.
            if (loginName != null && !loginName.isEmpty()) {
                IAccountService accountService = loginDialogController.getAccountService();
                boolean deleted = accountService.deleteRememberMeToken(environment, loginName);
                // A false result is logged with the base text alone, with no exception.
                if (!deleted) {
                    LOGGER.error(exceptionMsg);
                }
            }
        } catch (Exception e) {
            // The exception's message is appended to the base text, and the exception is passed on
            // for its stack trace.
            LOGGER.error(exceptionMsg + e.getMessage(), e);
        }
        // Runs whether or not the token was deleted. The plain text comes from the same
        // translation key used for alsMsgReason.
        NotificationUtils.postConnectMessage(this, AlsTranslationKeys.Connection.PLATFORM_LOGOUT_INITIALIZED_BY_USER.getPlainMessage(), false, RemoteLogMessageType.CONNECTION, alsMsgReason);
        // Logout is the final step, after the token and notification steps.
        PlatformInitUtils.logOut();
	}
}
