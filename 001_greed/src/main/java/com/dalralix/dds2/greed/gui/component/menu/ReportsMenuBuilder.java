/*
 * Builds the reports menu from the comma-separated reports property. Known names from REPORT_ITEMS
 * are queued first, in that list's order, then the remaining names not claimed by the account
 * menu. Each surviving name becomes a HyperlinkMenuItem wired to a ReportMenuAction. The items are
 * added in three fixed groups divided by separators, then any leftovers, and a trailing separator
 * is removed at the end. The strategy-log item appears only when the jss.logserver.url property is
 * available.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.util.CollectionUtils;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.ui.components.popup.CommonMenu;
import com.dalralix.ui.components.popup.HyperlinkMenuItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import org.apache.commons.lang3.StringUtils;

public class ReportsMenuBuilder extends AbstractCustomMenuBuilder {

    /**
     * These names may appear in the reports property but never get a menu item here, and neither
     * does EXPERIENCE_SHARING_KEY.
     */
    private final static String SMS_NOTIF_KEY = "sms_notificator";
    private final static String SIGNAL_SERVER_KEY = "signal_server_consumer";
    /**
     * Lookup key handed to ReportMenuAction for the strategy-log item, whose menu name is the
     * menu.item.view.remote.strategy.log text key.
     */
    public static final String STRATEGY_LOG_KEY = "strategy_log";
    public static final String EXPERIENCE_SHARING_KEY = "experience-sharing";

    /**
     * Fixes which names are recognised and the order they are queued in; the strategy-log name is
     * queued whenever the property is non-blank, even when the property does not list it.
     */
    static final LinkedList<String> REPORT_ITEMS = new LinkedList<String>();
    static {
        REPORT_ITEMS.add("portfolio_client");
        REPORT_ITEMS.add("portfolio_manager");
        REPORT_ITEMS.add("portfolio_self_kakaku");
        REPORT_ITEMS.add("portfolio_statement_jp");
        REPORT_ITEMS.add("intraday_manager");
        REPORT_ITEMS.add("intraday_client");
        REPORT_ITEMS.add("intraday_report");
        REPORT_ITEMS.add("intraday_report");
        REPORT_ITEMS.add("position_manager");
        REPORT_ITEMS.add("position_report");
        REPORT_ITEMS.add("position_client");
        REPORT_ITEMS.add("position_report");
        REPORT_ITEMS.add("annual_report");
        REPORT_ITEMS.add("consolidated_report");
        REPORT_ITEMS.add("spread_commission");
        REPORT_ITEMS.add("deposit_receipt");
        REPORT_ITEMS.add("activity_log");
        REPORT_ITEMS.add("merge_log");
        REPORT_ITEMS.add("trade_log");
        REPORT_ITEMS.add("menu.item.view.remote.strategy.log");
    }

    @Override
    protected void createMenu(CommonMenu reportsMenu) {
        Properties properties = (Properties) GreedContext.get(GreedContext.PROPERTIES);
        Map<String, JMenuItem> menuItemsByName = new HashMap<String, JMenuItem>();

        // A missing or blank property leaves reports empty, so buildedList stays empty, nothing is
        // added and even the strategy-log item is absent.
        String list = properties.getProperty("reports");
        List<String> reports = Collections.emptyList();

        LinkedList<String> buildedList = new LinkedList<String>();
        if (StringUtils.isNotBlank(list)) {
            // split keeps surrounding spaces, so in "portfolio_client, trade_log" the second token
            // is " trade_log" and does not match its REPORT_ITEMS entry.
            reports = Arrays.asList(list.split(","));
            if (ObjectUtils.isNotNullOrEmpty(reports)) {
                for (String item : REPORT_ITEMS) {
                    if (reports.contains(item) || "menu.item.view.remote.strategy.log".equals(item)) {
                        buildedList.add(item);
                    }
                }
            }
        }

        // Whatever CollectionUtils.except leaves of the listed names, after removing those already
        // queued and then the account-menu names, is appended after the known ones.
        List<String> remainElems = CollectionUtils.except(reports, buildedList);
        remainElems = CollectionUtils.except(remainElems, AccountMenuBuilder.ACCOUNT_ITEMS);

        if (!remainElems.isEmpty()) {
            buildedList.addAll(remainElems);
        }

        // prepare menu items
        for (String item : buildedList) {

            // Items are keyed by name in a HashMap, so a name queued twice yields a single item.
            if ("menu.item.view.remote.strategy.log".equals(item) && isStrategyLogEnabled()) {
                HyperlinkMenuItem menuItem = new HyperlinkMenuItem();
                menuItem.setTextKey("menu.item.view.remote.strategy.log");
                menuItem.addActionListener(new ReportMenuAction(STRATEGY_LOG_KEY));
                menuItemsByName.put(item, menuItem);
            } else if ("menu.item.view.remote.strategy.log".equals(item)
                    || SMS_NOTIF_KEY.equals(item) || SIGNAL_SERVER_KEY.equals(item) || EXPERIENCE_SHARING_KEY.equals(item)) {
                // these are not listed in the reports menu (the strategy log only with its log server)
                continue;
            } else {
                // Any other name, known or not, is passed to HyperlinkMenuItem and also used as
                // the ReportMenuAction key.
                HyperlinkMenuItem menuItem = new HyperlinkMenuItem(item);
                menuItem.addActionListener(new ReportMenuAction(item));
                menuItemsByName.put(item, menuItem);
            }
        }

        // add menu items into menu
        boolean addSeparator = false;
        // addSeparator records whether the current group added anything. A separator is written
        // only then and the flag is reset, so an empty group adds no separator. Each placed item
        // is removed from the map so the leftover loop does not add it again.
        if (menuItemsByName.containsKey("menu.item.fxdd.report.viewer")) {
            reportsMenu.add(menuItemsByName.get("menu.item.fxdd.report.viewer"));
            menuItemsByName.remove("menu.item.fxdd.report.viewer");
            addSeparator = true;
        }
        if (menuItemsByName.containsKey("portfolio_client")) {
            reportsMenu.add(menuItemsByName.get("portfolio_client"));
            menuItemsByName.remove("portfolio_client");
            addSeparator = true;
        }
        if (menuItemsByName.containsKey("portfolio_manager")) {
            reportsMenu.add(menuItemsByName.get("portfolio_manager"));
            menuItemsByName.remove("portfolio_manager");
            addSeparator = true;
        }
        if (menuItemsByName.containsKey("portfolio_self_kakaku")) {
            reportsMenu.add(menuItemsByName.get("portfolio_self_kakaku"));
            menuItemsByName.remove("portfolio_self_kakaku");
            addSeparator = true;
        }
        if (menuItemsByName.containsKey("portfolio_statement_jp")) {
            reportsMenu.add(menuItemsByName.get("portfolio_statement_jp"));
            menuItemsByName.remove("portfolio_statement_jp");
            addSeparator = true;
        }
        if (addSeparator) {
            reportsMenu.addSeparator();
            addSeparator = false;
        }

        // Example: with reports set to portfolio_client,trade_log the menu becomes
        // portfolio_client, a separator, then trade_log, plus the strategy-log item when it is
        // enabled. This group adds nothing, so no second separator appears.
        if (menuItemsByName.containsKey("intraday_manager")) {
            reportsMenu.add(menuItemsByName.get("intraday_manager"));
            menuItemsByName.remove("intraday_manager");
            addSeparator = true;
        }
        if (menuItemsByName.containsKey("intraday_client")) {
            reportsMenu.add(menuItemsByName.get("intraday_client"));
            menuItemsByName.remove("intraday_client");
            addSeparator = true;
        }
        if (menuItemsByName.containsKey("intraday_report")) {
            reportsMenu.add(menuItemsByName.get("intraday_report"));
            menuItemsByName.remove("intraday_report");
            addSeparator = true;
        }
        if (menuItemsByName.containsKey("intraday_report")) {
            reportsMenu.add(menuItemsByName.get("intraday_report"));
            menuItemsByName.remove("intraday_report");
            addSeparator = true;
        }
        if (menuItemsByName.containsKey("position_manager")) {
            reportsMenu.add(menuItemsByName.get("position_manager"));
            menuItemsByName.remove("position_manager");
            addSeparator = true;
        }
        if (menuItemsByName.containsKey("position_report")) {
            reportsMenu.add(menuItemsByName.get("position_report"));
            menuItemsByName.remove("position_report");
            addSeparator = true;
        }
        if (menuItemsByName.containsKey("position_client")) {
            reportsMenu.add(menuItemsByName.get("position_client"));
            menuItemsByName.remove("position_client");
            addSeparator = true;
        }
        if (menuItemsByName.containsKey("position_report")) {
            reportsMenu.add(menuItemsByName.get("position_report"));
            menuItemsByName.remove("position_report");
            addSeparator = true;
        }
        if (menuItemsByName.containsKey("annual_report")) {
            reportsMenu.add(menuItemsByName.get("annual_report"));
            menuItemsByName.remove("annual_report");
            addSeparator = true;
        }
        if (menuItemsByName.containsKey("consolidated_report")) {
            reportsMenu.add(menuItemsByName.get("consolidated_report"));
            menuItemsByName.remove("consolidated_report");
            addSeparator = true;
        }
        if (menuItemsByName.containsKey("spread_commission")) {
            reportsMenu.add(menuItemsByName.get("spread_commission"));
            menuItemsByName.remove("spread_commission");
            addSeparator = true;
        }
        if (menuItemsByName.containsKey("deposit_receipt")) {
            reportsMenu.add(menuItemsByName.get("deposit_receipt"));
            menuItemsByName.remove("deposit_receipt");
            addSeparator = true;
        }

        if (addSeparator) {
            reportsMenu.addSeparator();
            addSeparator = false;
        }
        if (menuItemsByName.containsKey("activity_log")) {
            reportsMenu.add(menuItemsByName.get("activity_log"));
            menuItemsByName.remove("activity_log");
            addSeparator = true;
        }
        if (menuItemsByName.containsKey("merge_log")) {
            reportsMenu.add(menuItemsByName.get("merge_log"));
            menuItemsByName.remove("merge_log");
            addSeparator = true;
        }
        if (menuItemsByName.containsKey("trade_log")) {
            reportsMenu.add(menuItemsByName.get("trade_log"));
            menuItemsByName.remove("trade_log");
            addSeparator = true;
        }
        // The strategy-log item exists in the map only when it is enabled, so in that case this
        // group ends with it.
        if (menuItemsByName.containsKey("menu.item.view.remote.strategy.log") && isStrategyLogEnabled()) {
            reportsMenu.add(menuItemsByName.get("menu.item.view.remote.strategy.log"));
            menuItemsByName.remove("menu.item.view.remote.strategy.log");
            addSeparator = true;
        }
        // Leftover names come out in HashMap order, not in the order they were listed; the
        // account-creation names and the strategy-log key are never added here.
        for (String itemName : menuItemsByName.keySet()) {
            if ("menu.item.create.live.account".equals(itemName) ||
                    "menu.item.create.demo.account".equals(itemName) ||
                    "menu.item.create.bank.account".equals(itemName) ||
                    STRATEGY_LOG_KEY.equals(itemName)) {
                continue;
            }

            // A separator precedes the leftovers only if the log group added something, since the
            // flag was cleared after the middle group's separator.
            if (addSeparator) {
                reportsMenu.addSeparator();
                addSeparator = false;
            }
            reportsMenu.add(menuItemsByName.get(itemName));
        }
        // Removes a separator left in last place when every group after it was empty.
        int count = reportsMenu.getMenuComponentCount();
        if (count > 0 && (reportsMenu.getMenuComponent(count - 1) instanceof JSeparator)) {
            reportsMenu.remove(count - 1);
        }
    }

    /**
     * Depends only on whether jss.logserver.url is available in GreedContext.
     */
    private boolean isStrategyLogEnabled() {
        return GreedContext.isPropertyAvailable("jss.logserver.url");
    }
}
