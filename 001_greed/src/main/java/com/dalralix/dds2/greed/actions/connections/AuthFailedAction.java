/*
 * Shows a failed authorization result on the login dialog and puts the dialog back into a state
 * where the user can try again. All work happens in updateGuiAfter: the server message is split on
 * "##", each piece is added as an error message, and the response code is appended to the first
 * piece. The dialog is then reset to AUTHORIZATION_READY with focus on the password field.
 */
package com.dalralix.dds2.greed.actions.connections;

import com.dalralix.api.impl.connect.AuthorizationClient;
import com.dalralix.api.impl.connect.AuthorizationServerResponse;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogComponents;

public class AuthFailedAction extends AppActionEvent {

    private final AuthorizationServerResponse authorizationServerResponse;
    /**
     * Taken from GreedContext when the action is constructed, not when it runs.
     */
    private ILoginDialogController loginDialogController;

    public AuthFailedAction(AuthorizationServerResponse authorizationServerResponse) {
        super("Connect", false, true);
        this.authorizationServerResponse = authorizationServerResponse;
        this.loginDialogController = GreedContext.getLoginDialogController();
    }


    public void updateGuiBefore() {
    }

    public void doAction() {

    }

    public void updateGuiAfter() {
        String LINES_SPLITTER = "##";
        String message = null;
        AuthorizationClient.AuthorizationServerResponseCode authorizationServerResponseCode = null;

        if (authorizationServerResponse != null) {
            message = authorizationServerResponse.getMessage();
            authorizationServerResponseCode = authorizationServerResponse.getResponseCode();
        }
        // A null response or message gives an empty array and falls into the single-message
        // branch.
        String[] messages = message != null ? message.split(LINES_SPLITTER) : new String[0];
        if (messages.length <= 1) {
            int responseCode = getResponseCode(authorizationServerResponseCode);
            // A message with no "##" is shown as one line, with the response code in parentheses.
            message = message + " (" + responseCode + ")";
            loginDialogController.addErrorMessage(message);
        } else {
            int linesCount = messages.length - 1;
            // Walks the pieces from last to first, so for "A##B" it adds "B" and then "A (code)".
            for (int i = linesCount; i >= 0; i--) {
                String msg = messages[i];
                if (i == 0) {
                    int responseCode = getResponseCode(authorizationServerResponseCode);
                    msg = msg + " (" + responseCode + ")";
                }
                loginDialogController.addErrorMessage(msg);
            }
        }
        loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
        loginDialogController.setFocus(LoginDialogComponents.PASSWORD_FIELD, true);
        // The captcha progress bar is restored only when the PIN option is selected.
        if (loginDialogController.isPinSelected()) {
            loginDialogController.restoreCaptchaProgressBar();
        }
    }

    private int getResponseCode(AuthorizationClient.AuthorizationServerResponseCode authorizationServerResponseCode) {
        // -999 is reported when the server response or its code is missing.
        int responseCode = -999;
        if (authorizationServerResponseCode != null) {
            responseCode = authorizationServerResponseCode.getCode();
        }
        return responseCode;
    }
}
