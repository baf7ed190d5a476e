/*
 * Builds report and service menus from the "reports" and "cabinetReports" properties and compares
 * the item texts in order, with "-" for a separator. Before each test a fresh Properties object is
 * installed in the shared context, and afterwards the previous one is put back.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import static org.junit.Assert.assertEquals;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.ui.components.popup.CommonMenu;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ReportsMenuBuilderTest {

    private Object oldProperties;
    /**
     * The tests change this object in place after it has been installed, then build the menu.
     */
    private final Properties properties = new Properties();

    @Before
    public void setProperties() {
        oldProperties = CommonContext.get(CommonContext.PROPERTIES);
        CommonContext.put(CommonContext.PROPERTIES, properties);
    }

    @After
    public void restoreProperties() {
        CommonContext.put(CommonContext.PROPERTIES, oldProperties);
    }

    @Test
    public void strategyLogItemOnlyWithItsLogServerAndAccountPagesLeftOut() {
        // Four entries are listed, but my_status and the remote strategy log do not appear.
        // Portfolio comes first and is set off by a separator, whatever the listed order.
        properties.setProperty("reports", "trade_log,my_status,portfolio_client,menu.item.view.remote.strategy.log");
        assertEquals("[Portfolio, -, Trade log]", build(new ReportsMenuBuilder()).toString());

        // Setting only the log server URL brings the remote strategy log item in, at the end.
        properties.setProperty("jss.logserver.url", "http://127.0.0.1:9/log");
        assertEquals("[Portfolio, -, Trade log, Remote strategy log]", build(new ReportsMenuBuilder()).toString());
    }

    @Test
    public void cabinetReportsSortedByOrderThenLogsAfterASeparator() {
        // Each JSON entry has a category, a name and a URI. Only the intraday report has an order
        // value, 1.
        properties.setProperty("cabinetReports", "[{\"category\":\"logs\",\"name\":\"trade_log\",\"uri\":\"/logs/trade\"},"
                + "{\"category\":\"reports\",\"name\":\"annual_report\",\"uri\":\"/reports/annual\"},"
                + "{\"category\":\"reports\",\"name\":\"intraday_report\",\"uri\":\"/reports/intraday\",\"order\":1},"
                + "{\"category\":\"services\",\"name\":\"sms_notificator\",\"uri\":\"/sms\"}]");
        // The intraday report, with order 1, comes before the annual report, which has none. The
        // logs category follows after a separator, and the services entry is left out.
        assertEquals("[Intraday report, Annual report, -, Trade log]", build(new NewReportsMenuBuilder()).toString());
        // The services builder picks up only the services-category entry.
        assertEquals("[SMS notifications]", build(new NewServicesMenuBuilder()).toString());
    }

    /**
     * Fills a fresh menu and maps each component to its text. Any component that is not a
     * separator is cast to JMenuItem, so another type would throw ClassCastException.
     */
    private static List<String> build(AbstractCustomMenuBuilder builder) {
        CommonMenu menu = new CommonMenu("menu.item.reports");
        builder.createMenu(menu);
        List<String> texts = new ArrayList<>();
        for (Component component : menu.getMenuComponents()) {
            texts.add(component instanceof JSeparator ? "-" : ((JMenuItem) component).getText());
        }
        return texts;
    }
}
