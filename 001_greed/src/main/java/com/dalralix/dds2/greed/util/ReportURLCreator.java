package com.dalralix.dds2.greed.util;

import com.dalralix.api.impl.connect.AuthorizationClient;
import com.dalralix.api.impl.connect.AuthorizationServerStsTokenResponse;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class which creates URLs for different type of the reports.
 */

public class ReportURLCreator {
	private static final Logger LOGGER = LoggerFactory.getLogger(ReportURLCreator.class);
	
	/**
	 * reportKey must be non-empty. Returns null when the STS token response is null or not OK, so
	 * callers must handle null.
	 */
	public static String getUrl(String reportKey) {
        if(reportKey == null || reportKey.isEmpty()) {
            throw new IllegalArgumentException("The reportKey is null or empty");
        }
		
        String reportURL = null;	
        
        AuthorizationClient authorizationClient = GreedContext.AUTHORIZATION_CLIENT;
        
        String accountName = (String)CommonContext.getConfig("account_name");
        String sessionId = (String)CommonContext.getConfig("SESSION_ID");
        String ticket = (String)CommonContext.getConfig("TICKET");
        String baseReportUrl = getReportBaseURL();
        AuthorizationServerStsTokenResponse authorizationServerStsTokenResponse = authorizationClient.getReportSTSToken(accountName, sessionId, ticket);		
        if(authorizationServerStsTokenResponse != null && authorizationServerStsTokenResponse.isOK()) {
        	String reportKeyModified = reportKey;
        	// Only the requested key is swapped. reportKey keeps "trader_top_up" for the suffix
        	// check after the URL is built.
        	if("trader_top_up".equals(reportKeyModified)) {
        		// special treatment for Top-up button, need to show the Trader SLL, not the TopUp, but with an additional flag open=my_status&popup=deposit
        		reportKeyModified = "trader_sll";
        	}
        	
        	reportURL = authorizationClient.getReportURL(reportKeyModified, baseReportUrl, authorizationServerStsTokenResponse.getStsToken());
        	// The suffix begins with "&", so it assumes the returned URL already has a query
        	// string. It is appended only to a non-empty URL.
        	if(!reportURL.isEmpty() && reportKey.equals("trader_top_up")) {
            	reportURL += "&open=my_status&popup=deposit";
            }
        } else if(authorizationServerStsTokenResponse != null) {
            LOGGER.error(authorizationServerStsTokenResponse.toString());
        } else {
            LOGGER.error("STS token response is null");
        }
        
		return reportURL;
	}
	
	/**
	 * The address of a cabinet page: its uri, absolute or relative to "wlabel.foUrl", with a report
	 * STS token appended. Returns null when the token is refused or a relative uri has no base.
	 */
	public static String getNewUrl(String uri) {
		if (uri == null || uri.trim().isEmpty()) {
			throw new IllegalArgumentException("The uri is null or empty");
		}
		String pageUrl = uri.trim();
		if (!pageUrl.matches("[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
			String baseUrl = getReportBaseURL();
			if (baseUrl == null || baseUrl.trim().isEmpty()) {
				LOGGER.error("No base address for the page " + uri);
				return null;
			}
			pageUrl = baseUrl.trim().replaceAll("/+$", "") + "/" + pageUrl.replaceAll("^/+", "");
		}
		AuthorizationServerStsTokenResponse response = GreedContext.AUTHORIZATION_CLIENT.getReportSTSToken(
				(String) CommonContext.getConfig(CommonContext.ACCOUNT_NAME),
				(String) CommonContext.getConfig(CommonContext.SESSION_ID),
				(String) CommonContext.getConfig(CommonContext.TICKET));
		if (response == null || !response.isOK()) {
			LOGGER.error(response == null ? "STS token response is null" : response.toString());
			return null;
		}
		try {
			return pageUrl + (pageUrl.indexOf('?') < 0 ? "?" : "&") + "token=" + URLEncoder.encode(response.getStsToken(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The method reads the properties object from the Greed context map by the key "properties" and
	 * returns the value for the wlabel.foUrl key.
	 * 
	 * @return the value for the "wlabel.foUrl" key or null if the wlabel.foUrl is not defined in the Properties.
	 */
	private static String getReportBaseURL() {
		// Fails if "properties" is absent from the context. A missing "wlabel.foUrl" just yields a
		// null base URL.
		Properties properties = (Properties)GreedContext.get("properties");
		String baseUrl = (String)properties.get("wlabel.foUrl");
		return baseUrl;
	}
}
