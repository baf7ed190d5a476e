/*
 * Reloads platform properties from the authorization service. Account name, session id and ticket
 * are read from CommonContext when the action is constructed, so the reload uses the values
 * current at creation, not at run time. doAction fetches all properties and stores them in
 * PlatformServiceProvider. updateGuiAfter shows an instruments-changed notification for the given
 * instruments and timestamp.
 */
package com.dalralix.dds2.greed.actions;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;

import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthPropertiesReloadAction extends AppActionEvent {

    private static final Logger LOGGER = LoggerFactory.getLogger(AuthPropertiesReloadAction.class);

    private final String accountName;
    private final String sessionId;
    private final String ticket;
    private final Set<String> unsubscribedInstruments;
    private final Long timestamp;

    /**
     * The instrument set is stored as given and must not be null, because updateGuiAfter calls
     * isEmpty on it.
     */
    public AuthPropertiesReloadAction(Object source, Set<String> unsubscribedInstruments, Long timestamp) {
        super(source, false, true);
        this.accountName = (String) CommonContext.getConfig(CommonContext.ACCOUNT_NAME);
        this.sessionId = (String) CommonContext.getConfig(CommonContext.SESSION_ID);
        this.ticket = (String) CommonContext.getConfig(CommonContext.TICKET);
        this.unsubscribedInstruments = unsubscribedInstruments;
        this.timestamp = timestamp;
    }

    @Override
    public void doAction() {
        // If the fetch throws, setPlatformProperties is never reached, so the previously stored
        // properties stay in place.
        try {
            Properties properties = GreedContext.AUTHORIZATION_CLIENT.getAllProperties(accountName, ticket, sessionId);
            PlatformServiceProvider.getInstance().setPlatformProperties(properties);
        } catch (Exception e) {
            LOGGER.error("Error while loading properties", e);
        }
    }

    @Override
    public void updateGuiAfter() {
        // An empty set shows no notification.
        if (!unsubscribedInstruments.isEmpty()) {
            GreedContext.getNotificationsTrayWindowManager().showInstrumentsChangedNotification(unsubscribedInstruments, timestamp);
        }
    }
}
