/*
 * Builds the address for the JCloud linkage page. It reads the "wlabel.foUrl" base URL and the
 * menu item parameters from the platform properties, and obtains a report STS token for the
 * current account, session and ticket. These are passed, along with the UI theme and the language
 * tag, to the authorization client. Unlike the chat helper, it throws RuntimeException when the
 * token cannot be obtained, so callers see a failure instead of null.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.api.impl.connect.AuthorizationClient;
import com.dalralix.api.impl.connect.AuthorizationServerStsTokenResponse;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.service.IAppearanceThemeManager;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.l10n.LocalizationManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JCloudLinkageUrlCreator {

    private static final Logger LOGGER = LoggerFactory.getLogger(JCloudLinkageUrlCreator.class);

    public static String getUrl() {
        String url = null;
        final AuthorizationClient authorizationClient = GreedContext.AUTHORIZATION_CLIENT;
        final Properties properties = (Properties) GreedContext.get(GreedContext.PROPERTIES);
        final String baseUrl = (String) properties.get("wlabel.foUrl");
        final String accountName = (String) CommonContext.getConfig(CommonContext.ACCOUNT_NAME);
        final String sessionId = (String) CommonContext.getConfig(CommonContext.SESSION_ID);
        final String ticket = (String) CommonContext.getConfig(CommonContext.TICKET);
        // Raw parameter string stored under the JCloud menu item's name; it is URL-encoded only
        // after the token check succeeds.
        String parameters = properties.getProperty(CommonContext.MENU_ITEM_JCLOUD.getName());
        final AuthorizationServerStsTokenResponse authorizationServerStsTokenResponse = authorizationClient.getReportSTSToken(accountName, sessionId, ticket);
        if (authorizationServerStsTokenResponse != null && authorizationServerStsTokenResponse.isOK()) {
            final String stsToken = authorizationServerStsTokenResponse.getStsToken();
            final String theme = getTheme();
            final String language = getLanguage();
            // The whole string is encoded as one value, so its separators are escaped; for example
            // "a=1&b=2" becomes "a%3D1%26b%3D2".
            parameters = encode(parameters);
            url = authorizationClient.getJCloudLinkageUrl(parameters, baseUrl, stsToken, theme, language);
        } else {
            if (authorizationServerStsTokenResponse != null) {
                throw new RuntimeException("STS token response is wrong: " + authorizationServerStsTokenResponse.toString());
            } else {
                throw new RuntimeException("STS token response is null");
            }
        }
        return url;
    }

    /**
     * Every Java platform must support UTF-8, so the catch is not expected to run; if it did, the
     * exception is rethrown unchecked.
     */
    private static String encode(final String parameters) {
        String result = null;
        try {
            result = URLEncoder.encode(parameters, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * Returns the language tag of the current UI locale, for example "en-US" for English in the
     * United States.
     */
    private static String getLanguage() {
        String languageTag = null;
        final LocalizationManager.Language language = LocalizationManager.getLanguage();
        languageTag = language.locale.toLanguageTag();
        return languageTag;
    }

    /**
     * DARK and DARK_BLUE both map to "dark"; LIGHT and any other theme value map to "light".
     */
    private static String getTheme() {
        String theme = null;
        final IAppearanceThemeManager appearanceThemeManager = UICoreServiceProvider.getAppearanceThemeManager();
        final IAppearanceThemeManager.AppearanceTheme currentTheme = appearanceThemeManager.getCurrentTheme();
        switch (currentTheme) {
        case DARK:
        case DARK_BLUE:
            theme = "dark";
            break;
        case LIGHT:
            theme = "light";
            break;
        default:
            theme = "light";
            break;
        }
        return theme;
    }
}
