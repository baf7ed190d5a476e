/*
 * Opens the log page of the strategies run on the remote server from a menu action.
 * actionPerformed only starts a named thread, so the token request and the opening of the page in
 * open() run off the thread that delivered the action. open() asks getUrl() for the address and
 * shows an error dialog over the main client window when it gets null or an empty string. getUrl()
 * needs the log server property and a report token requested with the account name, session id and
 * ticket from the common config. The authorization client then composes the address from the
 * strategy log key, the server address and the token.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.api.impl.connect.AuthorizationServerStsTokenResponse;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the log page of the strategies run on the remote server: the log server address
 * ("jss.logserver.url") with a report token of the session, on its own thread.
 */
public class ViewRemoteStrategyLogAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(ViewRemoteStrategyLogAction.class);

    public ViewRemoteStrategyLogAction() {
        super("menu.item.view.remote.strategy.log");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The thread name makes this work easy to find in a thread dump; the action itself returns
        // at once.
        new Thread(this::open, "RemoteStrategyLog").start();
    }

    private void open() {
        String url = getUrl();
        // An empty address from the authorization client is treated the same as a missing one.
        if (url != null && !url.isEmpty()) {
            GuiUtilsAndConstants.openURL(url);
        } else {
            // The dialog is parented to the main client window taken from the context.
            CommonOptionPane.showErrorMessage((Component) GreedContext.get(GreedContext.CLIENT_GUI), GuiUtilsAndConstants.LABEL_SHORT_NAME,
                    LocalizationManager.getText("joption.pane.report.not.available"), null);
        }
    }

    /** Null when the log server is not set or the token is refused. */
    static String getUrl() {
        String logServerUrl = GreedContext.getStringProperty("jss.logserver.url");
        // Without the log server property no token is requested at all.
        if (logServerUrl == null) {
            return null;
        }
        AuthorizationServerStsTokenResponse response = GreedContext.AUTHORIZATION_CLIENT.getReportSTSToken(
                (String) CommonContext.getConfig(CommonContext.ACCOUNT_NAME),
                (String) CommonContext.getConfig(CommonContext.SESSION_ID),
                (String) CommonContext.getConfig(CommonContext.TICKET));
        // A refused or absent token is logged with the whole response, which may be null, and
        // yields no address.
        if (response == null || !response.isOK()) {
            LOGGER.error("No token for the strategy log: {}", response);
            return null;
        }
        return GreedContext.AUTHORIZATION_CLIENT.getReportURL(ReportsMenuBuilder.STRATEGY_LOG_KEY, logServerUrl, response.getStsToken());
    }
}
