/*
 * Checks report addresses built from the wlabel.foUrl property and the signed-in session held in
 * CommonContext. A report name is added as a query parameter together with a token of "report-"
 * plus 32 hex digits. "trader_top_up" is mapped to trader_sll with extra parameters that open the
 * deposit popup on the status page. getNewUrl joins a path to the base and appends the token after
 * any existing query using &. @Before and @After save and restore the shared entries.
 */
package com.dalralix.dds2.greed.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.CommonContext;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ReportURLCreatorTest {

    private Object oldProperties;

    @Before
    public void signIn() {
        oldProperties = CommonContext.get(CommonContext.PROPERTIES);
        Properties properties = new Properties();
        // The base ends in a slash, so "/cabinet/" joined with "/reports/statement" is expected as
        // "/cabinet/reports/statement", without a doubled slash.
        properties.setProperty("wlabel.foUrl", "http://127.0.0.1:9/cabinet/");
        CommonContext.put(CommonContext.PROPERTIES, properties);
        CommonContext.setConfig(CommonContext.ACCOUNT_NAME, "DEMO2xyz");
        CommonContext.setConfig(CommonContext.SESSION_ID, "s-17");
        CommonContext.setConfig(CommonContext.TICKET, "t-42");
    }

    @After
    public void signOut() {
        CommonContext.put(CommonContext.PROPERTIES, oldProperties);
        CommonContext.setConfig(CommonContext.ACCOUNT_NAME, null);
        CommonContext.setConfig(CommonContext.SESSION_ID, null);
        CommonContext.setConfig(CommonContext.TICKET, null);
    }

    @Test
    public void reportAddressCarriesTheSessionTokenAndTopUpOpensTheStatusPage() {
        String url = ReportURLCreator.getUrl("portfolio_client");
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:9/cabinet/\\?report=portfolio_client&token=report-[0-9a-f]{32}"));

        String topUp = ReportURLCreator.getUrl("trader_top_up");
        assertTrue(topUp, topUp.contains("report=trader_sll&token=") && topUp.endsWith("&open=my_status&popup=deposit"));

        String page = ReportURLCreator.getNewUrl("/reports/statement?period=month");
        assertTrue(page, page.matches("http://127\\.0\\.0\\.1:9/cabinet/reports/statement\\?period=month&token=report-[0-9a-f]{32}"));
    }

    @Test
    public void noAddressWithoutASignedInSession() {
        // Only the ticket is cleared; the account and session id remain, yet both methods are
        // expected to return null.
        CommonContext.setConfig(CommonContext.TICKET, null);
        assertNull(ReportURLCreator.getUrl("portfolio_client"));
        assertNull(ReportURLCreator.getNewUrl("reports/statement"));
    }
}
