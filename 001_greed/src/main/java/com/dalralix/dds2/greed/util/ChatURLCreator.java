/*
 * Builds a chat address from two parts: the base URL in the "brokerChat.url" property, and a chat
 * STS token. The token comes from the shared authorization client, which is given the account
 * name, session id and ticket held in CommonContext, and the client then combines base URL and
 * token. A missing base URL or a failed token request gives null instead of an exception.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.api.impl.connect.AuthorizationClient;
import com.dalralix.api.impl.connect.AuthorizationServerStsTokenResponse;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatURLCreator {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChatURLCreator.class);

    public static String getUrl() {
        return getChatUrl();
    }

    /**
     * Returns null in two cases. If no base URL is configured, no token is requested at all. If
     * the token response is null or not OK, the response is logged.
     */
    private static String getChatUrl() {
        final String baseChatUrl = getChatBaseUrl();
        String chatURL = null;
        if (baseChatUrl != null) {
            final AuthorizationClient authorizationClient = GreedContext.AUTHORIZATION_CLIENT;
            final String accountName = (String) CommonContext.getConfig(CommonContext.ACCOUNT_NAME);
            final String sessionId = (String) CommonContext.getConfig(CommonContext.SESSION_ID);
            final String ticket = (String) CommonContext.getConfig(CommonContext.TICKET);
            final AuthorizationServerStsTokenResponse authorizationServerStsTokenResponse = authorizationClient.getChatSTSToken(accountName, sessionId, ticket);
            if (authorizationServerStsTokenResponse != null && authorizationServerStsTokenResponse.isOK()) {
                chatURL = authorizationClient.getChatURL(baseChatUrl, authorizationServerStsTokenResponse.getStsToken());
            } else {
                if (authorizationServerStsTokenResponse != null) {
                    LOGGER.error(authorizationServerStsTokenResponse.toString());
                } else {
                    LOGGER.error("STS token response is null");
                }
            }
        }
        return chatURL;
    }

    public static String getChatBaseUrl() {
        return GreedContext.getStringProperty("brokerChat.url");
    }

    /**
     * Only the configured base URL is checked, so true here does not promise that getUrl succeeds;
     * the token request can still fail and give null.
     */
    public static boolean isChatUrlAvailable(){
        return !ObjectUtils.isNullOrEmpty(getChatBaseUrl());
    }
}
