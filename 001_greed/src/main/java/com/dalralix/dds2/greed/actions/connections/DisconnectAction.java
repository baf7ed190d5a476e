/*
 * Handles a disconnect from the server and returns the user to the login dialog. doAction treats
 * four of the five types as error-caused disconnects: for those it turns auto reconnect off and
 * posts a disconnect notification. A hard kick-out then restarts the platform. Otherwise, unless a
 * login is being cancelled, the transport client is disconnected and terminated. A separate thread
 * then runs the platform disconnect, turns auto reconnect back on for error-caused types, and
 * queues hiding the main form and showing the login dialog on the Swing event thread.
 * showLoginDialog either starts a remember-me auto login or prepares the dialog and adds an error
 * message chosen by the disconnect type.
 */
package com.dalralix.dds2.greed.actions.connections;

import com.dalralix.api.impl.connect.AuthorizationClient;
import com.dalralix.api.impl.connect.AuthorizationServerResponse;
import com.dalralix.dds2.greed.GreedClient;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.actions.PostMessageAction;
import com.dalralix.dds2.greed.connection.GreedClientListener;
import com.dalralix.dds2.greed.connection.GreedTransportClient;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.remotelog.AlsMessageBean;
import com.dalralix.dds2.greed.remotelog.AlsMessageFactory;
import com.dalralix.dds2.greed.remotelog.AlsTranslationKeys;
import com.dalralix.dds2.greed.remotelog.RemoteLogMessageType;
import com.dalralix.dds2.greed.util.CompatibilityUtil;
import com.dalralix.dds2.greed.util.IPublishEventProvider;
import com.dalralix.dds2.greed.util.NotificationUtils;
import com.dalralix.dds2.greed.util.PlatformInitUtils;
import com.dalralix.dds2.greed.util.SLogger;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.IPlatformAuthorizationController;
import com.dalralix.login.controller.LoginDialogComponents;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.service.account.DeviceIDBean;
import com.dalralix.login.service.account.UserBean;
import com.dalralix.login.service.account.storage.api.IAccountService;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisconnectAction extends AppActionEvent {
    private static final Logger LOGGER = LoggerFactory.getLogger(DisconnectAction.class);

    public DisconnectAction(Object aSource) {
        super(aSource, false, false);
        disconnectActionType = null;
        authorizationServerResponse = null;
        // Records which constructor built the action in the SLogger diagnostic trail; the appended
        // text differs only in the constructor number.
        SLogger.add(SLogger.ISSUE.JFOREX_9102, this, SLogger.LogName.DISCONNECT_ACTION, SLogger.STRING_BUFFER.get().append("DisconnectAction#constructor 1"), true);
    }

    /**
     * Takes the authorization server response so that a SESSION_EXPIRED_AUTH_TOKEN_USED disconnect
     * can put the server's response code into the login error message.
     */
    public DisconnectAction(Object aSource, DisconnectActionType aDisconnectActionType, AuthorizationServerResponse authorizationServerResponse) {
        super(aSource, false, false);
        disconnectActionType = aDisconnectActionType;
        this.authorizationServerResponse = authorizationServerResponse;
        SLogger.add(SLogger.ISSUE.JFOREX_9102, this, SLogger.LogName.DISCONNECT_ACTION, SLogger.STRING_BUFFER.get().append("DisconnectAction#constructor 2"), true);
    }

    public DisconnectAction(Object aSource, DisconnectActionType aDisconnectActionType) {
        super(aSource, false, false);
        disconnectActionType = aDisconnectActionType;
        authorizationServerResponse = null;
        SLogger.add(SLogger.ISSUE.JFOREX_9102, this, SLogger.LogName.DISCONNECT_ACTION, SLogger.STRING_BUFFER.get().append("DisconnectAction#constructor 3"), true);
    }

    /**
     * Fixed at construction and read by every branch in doAction and showLoginDialog. Null is none
     * of the listed types, so auto reconnect is left alone, the transport client is still closed,
     * and auto login may follow.
     */
    private final DisconnectActionType disconnectActionType;
    /**
     * Read only for SESSION_EXPIRED_AUTH_TOKEN_USED; may be null, in which case the plain
     * session-expired message is used.
     */
    private final AuthorizationServerResponse authorizationServerResponse;

    /**
     * CANCEL_LOGIN_PROCESS is the only value that skips the transport shutdown.
     * HARD_KICK_OUT_REQUEST is the only one that restarts the platform instead of returning to the
     * login dialog.
     */
    public enum DisconnectActionType {
        NO_ACCOUNTINFOMESSAGE,
        CANCEL_LOGIN_PROCESS,
        BAD_ACCOUNT,
        SESSION_EXPIRED_AUTH_TOKEN_USED,
        HARD_KICK_OUT_REQUEST
    }

    @Override
    public void doAction() {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("DisconnectAction#doAction");
        }

        // disconnect caused by an error, not by the user
        if (disconnectActionType == DisconnectActionType.NO_ACCOUNTINFOMESSAGE ||
            disconnectActionType == DisconnectActionType.BAD_ACCOUNT ||
            disconnectActionType == DisconnectActionType.SESSION_EXPIRED_AUTH_TOKEN_USED ||
            disconnectActionType == DisconnectActionType.HARD_KICK_OUT_REQUEST) {
            // Auto reconnect is switched off before the connection is closed. The disconnect
            // thread switches it back on only after PlatformInitUtils.disconnect has returned. The
            // listener's disconnect-done flag is cleared before the notification is posted.
            GreedClientListener.getInstance().setAutoReconnect(false);
            GreedClientListener.getInstance().setDisconnectDone(false);
            sendDisconnectMessage();
        }
        // A hard kick-out ends here: the platform restart replaces the transport shutdown, the
        // disconnect thread and the login dialog, so this action never turns auto reconnect back
        // on.
        if (disconnectActionType == DisconnectActionType.HARD_KICK_OUT_REQUEST) {
            PlatformInitUtils.restartPlatform(3);
            return;
        }
        // When a login is cancelled the transport client is left untouched. Otherwise it is
        // disconnected only while online and terminated only if not already terminated, so a
        // client that is already down is not shut down twice.
        if (DisconnectActionType.CANCEL_LOGIN_PROCESS != disconnectActionType) {
            try {
                GreedTransportClient transportClient = (GreedTransportClient) GreedContext.get(GreedContext.TRANSPORT_CLIENT);

                boolean online = transportClient.isOnline();

                if (online) {
                    transportClient.disconnect(true);
                }

                boolean terminated = transportClient.isTerminated();

                if (!terminated) {
                    SLogger.add(SLogger.ISSUE.JFOREX_9102, this, SLogger.LogName.DISCONNECT_ACTION, SLogger.STRING_BUFFER.get().append("DisconnectAction#doAction"), true);
                    transportClient.terminate();
                }
            } catch (Throwable t) {
                // Any failure, including the context holding no transport client, is only logged,
                // so the disconnect thread below still runs and the login dialog is still shown.
                LOGGER.error(t.getMessage(), t);
            }
        }

        // The platform disconnect runs on its own named thread. Only the GUI steps are queued with
        // invokeLater, because Swing components must be changed on the event dispatch thread.
        Thread thread = new Thread(() -> {
            PlatformInitUtils.disconnect();
            // disconnect caused by an error, not by the user: auto reconnect is set back to true
            if (disconnectActionType == DisconnectActionType.NO_ACCOUNTINFOMESSAGE ||
                disconnectActionType == DisconnectActionType.BAD_ACCOUNT ||
                disconnectActionType == DisconnectActionType.SESSION_EXPIRED_AUTH_TOKEN_USED ||
                disconnectActionType == DisconnectActionType.HARD_KICK_OUT_REQUEST) {
              GreedClientListener.getInstance().setAutoReconnect(true);
            }

            SwingUtilities.invokeLater(() -> {
              // The main form is hidden first so that the login dialog is the only window the user
              // returns to.
              hideClientForm();
              showLoginDialog();
            });
        }, "Disconnect thread");
        thread.start();
    }

    /**
     * Does nothing when no client GUI is registered. The message log and tester messages are
     * cleared only when the form reports it is initialized.
     */
    private void hideClientForm() {
        ClientForm gui = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        if (gui != null) {
            gui.setVisible(false);

            if (gui.isInitialized()) {
                gui.clearMessageLog();
                gui.clearTesterMessages();
            }
        }
    }

    /**
     * Resets the dialog state (determinate progress bar, canceling flag, old messages) before
     * deciding how the user logs in again. An auto login returns early, so the dialog view and
     * error message below are not set up.
     */
    private void showLoginDialog() {
        ILoginDialogController loginDialogController = GreedContext.getLoginDialogController();
        IPlatformAuthorizationController platformAuthorizationController = GreedContext.getPlatformAuthorizationController();
        loginDialogController.setProgressBarIndeterminate(false);

        loginDialogController.setVisible(true);
        // A leftover canceling state from an earlier cancelled login is reset before the dialog is
        // reused.
        if (platformAuthorizationController.isCanceling()) {
            platformAuthorizationController.setCanceling(false);
        }
        loginDialogController.clearMessages();
        // Example: SESSION_EXPIRED_AUTH_TOKEN_USED passes this check, so with a stored remember-me
        // user it logs in again automatically and no "Session expired" message is ever added.
        // BAD_ACCOUNT always falls through to manual login with its error.
        if (DisconnectActionType.CANCEL_LOGIN_PROCESS != disconnectActionType
            && DisconnectActionType.BAD_ACCOUNT != disconnectActionType
            && DisconnectActionType.NO_ACCOUNTINFOMESSAGE != disconnectActionType) {
            UserBean autoLoginUserBean = getAutoLoginUserBean();
            if (autoLoginUserBean != null && autoLoginUserBean.isAutoLoginAsRememberMePossible()) {
                doAutoLoginByRemeberMeToken(autoLoginUserBean);
                return;
            }
        }

        // With the two-view dialog the user/password view is shown and the login field focused;
        // otherwise the captcha and PIN flow is prepared.
        boolean newCaptchaDialog = CompatibilityUtil.isDialogWithTwoViews(ILoginDialogController.class);

        if (newCaptchaDialog) {
            loginDialogController.setView(ILoginDialogController.LoginDialogView.USER_PASSWORD_VIEW);
            loginDialogController.setFocus(LoginDialogComponents.LOGIN_FIELD, true);
            // drop a previously supplied auth token and clear the password field
            String authToken = System.getProperty("jnlp.auth.token");
            if (authToken != null) { 
                System.clearProperty("jnlp.auth.token");
                loginDialogController.setPassword("");
            }
        } else {
            // If a PIN was entered a fresh captcha is requested; otherwise the dialog is set ready
            // for authorization.
            if (GreedContext.isPinEntered()) {
                loginDialogController.obtainCaptcha();
            } else {
                loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
            }

            if (loginDialogController.isPinSelected()) {
                // Only CANCEL_LOGIN_PROCESS and NO_ACCOUNTINFOMESSAGE have PIN handling; any other
                // type is logged as unhandled and the dialog keeps the state set above.
                switch (disconnectActionType) {
                case CANCEL_LOGIN_PROCESS:
                    loginDialogController.restoreCaptchaProgressBar();
                    break;
                case NO_ACCOUNTINFOMESSAGE:
                    loginDialogController.obtainCaptcha();
                    break;
                default:
                    LOGGER.error("The " + disconnectActionType + " is not handled.");
                }
            }
        }
        // Stays null for HARD_KICK_OUT_REQUEST, CANCEL_LOGIN_PROCESS and a null type, so the
        // isEmpty check below adds no error for them.
        String errorMessage = null;
        if (DisconnectActionType.HARD_KICK_OUT_REQUEST != disconnectActionType) {
            if (DisconnectActionType.NO_ACCOUNTINFOMESSAGE == disconnectActionType) {
                errorMessage = "Account Info Message not received.";
            } else if (DisconnectActionType.BAD_ACCOUNT == disconnectActionType) {
                errorMessage = "Incorrect Account Info.";
            } else if (DisconnectActionType.SESSION_EXPIRED_AUTH_TOKEN_USED == disconnectActionType) {
                errorMessage = "Session expired.";
                // Example: a response whose code is 401 gives "Session expired (401)". If the
                // response is null or reading or formatting the code throws, the plain "Session
                // expired." set above is kept.
                try {
                    AuthorizationClient.AuthorizationServerResponseCode responseCode = authorizationServerResponse.getResponseCode();
                    errorMessage = String.format("%s (%d)", "Session expired", responseCode.getCode());
                } catch (Exception e) {
                    LOGGER.error("Cannot get response code. " + e.getMessage(), e);
                }
            }
        }

        if (errorMessage != null && !errorMessage.isEmpty()) {
            loginDialogController.addErrorMessage(errorMessage);
        }
    }

    /**
     * Returns the last user stored with remember-me for the current client mode. Returns null when
     * remember-me is unsupported for that mode or when any lookup step throws; the exception is
     * logged.
     */
    private UserBean getAutoLoginUserBean() {
        UserBean autoLoginUserBean = null;
        try {
            ILoginDialogController loginDialogController = GreedContext.getLoginDialogController();
            String platformEnvironment = GreedContext.CLIENT_MODE;
            boolean rememberMeSupported = GreedContext.isRememberMeSupported(platformEnvironment);
            if (!rememberMeSupported) {
                return null;
            }
            IAccountService accountService = loginDialogController.getAccountService();
            autoLoginUserBean = accountService.getLastLoggedInUserAsRememberMe(PlatformEnvironment.fromValue(platformEnvironment));
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        return autoLoginUserBean;
    }

    /**
     * Auto-Login By RememberMe
     * 
     * @param userBean 
     */
    private void doAutoLoginByRemeberMeToken(UserBean userBean) {
        // Passes the user name, the remember-me token and the account service's device ID to
        // GreedClient.doAutoLogin. Any throwable is logged and swallowed, so a failed auto login
        // leaves the shown dialog usable.
        try {
            if (userBean == null) {
                return;
            }
            if (userBean.isAutoLoginAsRememberMePossible()) {
                ILoginDialogController loginDialogController = GreedContext.getLoginDialogController();
                IAccountService accountService = loginDialogController.getAccountService();
                String userName = userBean.getUserName();
                String rememberMeToken = userBean.getRememberMeToken();
                DeviceIDBean deviceIDBean = accountService.getDeviceIDBean();
                GreedClient.doAutoLogin(userName, rememberMeToken, deviceIDBean);
            } else {
                LOGGER.error("It's not possible to auto login by the RememberMe token");
            }
        } catch (Throwable th) {
            LOGGER.error(th.getMessage(), th);
        }
    }

    /**
     * Posts a connection-category disconnected notification whose text and remote-log bean both
     * come from the same translation key. A failure while building or posting is logged and does
     * not stop the disconnect.
     */
    private void sendDisconnectMessage() {
        try {
            AlsMessageBean alsMessageBean = AlsMessageFactory.create(RemoteLogMessageType.CONNECTION, AlsTranslationKeys.Connection.DISCONNECTED);
            NotificationUtils.postConnectMessage(this, AlsTranslationKeys.Connection.DISCONNECTED.getPlainMessage(), false, RemoteLogMessageType.CONNECTION,
                alsMessageBean, new IPublishEventProvider() {

                    @Override
                    public void publishEvent(PostMessageAction postMessageAction) {
                        try {
                            // Waits up to 3000 ms for the event to be fully processed.
                            // Interruption, execution failure and timeout are ignored so the
                            // disconnect carries on regardless.
                            GreedContext.publishEventCompletelySync(postMessageAction, 3000L);
                        } catch (InterruptedException | ExecutionException | TimeoutException e) {
                            // do nothing
                        }
                    }
                });
        } catch (Exception e) {
            LOGGER.error("Cannot send the disconnect message");
            LOGGER.error(e.getMessage(), e);
        }
    }
}
