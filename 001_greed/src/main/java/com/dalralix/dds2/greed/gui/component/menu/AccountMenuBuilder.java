package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.ui.components.popup.CommonMenu;
import com.dalralix.ui.components.popup.HyperlinkMenuItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the account menu in the older style: the create-account links, then the account pages of
 * the comma-separated "reports" property, in the order of ACCOUNT_ITEMS.
 */
public class AccountMenuBuilder extends AbstractCustomMenuBuilder {

    /** Report keys that belong to the account menu; the reports menu leaves them out. */
    public static final List<String> ACCOUNT_ITEMS = Collections.unmodifiableList(Arrays.asList("trader_sll", "my_status", "trader_top_up"));

    @Override
    protected void createMenu(CommonMenu accountMenu) {
        addCreateAccountItem(accountMenu, CreateAccountMenuAction.isCreateDemoAccountMenuEnabled(), "menu.item.create.demo.account", "open.demo.url", false);
        addCreateAccountItem(accountMenu, CreateAccountMenuAction.isCreateLiveAccountMenuEnabled(), "menu.item.create.live.account", "open.live.url", true);
        addCreateAccountItem(accountMenu, CreateAccountMenuAction.isCreateBankAccountMenuEnabled(), "menu.item.create.bank.account", "open.bank.acc.url", false);

        String list = GreedContext.getStringProperty("reports");
        List<String> reports = StringUtils.isBlank(list) ? Collections.<String>emptyList() : Arrays.asList(list.split(","));
        boolean separated = accountMenu.getMenuComponentCount() == 0;
        for (String item : ACCOUNT_ITEMS) {
            // top-up is offered on the live own platform only
            if (!reports.contains(item) || "trader_top_up".equals(item) && !(GreedContext.isDalralixPlatform() && GreedContext.isLive())) {
                continue;
            }
            if (!separated) {
                accountMenu.addSeparator();
                separated = true;
            }
            HyperlinkMenuItem menuItem = new HyperlinkMenuItem(item);
            menuItem.addActionListener(new ReportMenuAction(item));
            accountMenu.add(menuItem);
        }
    }

    private void addCreateAccountItem(CommonMenu accountMenu, boolean enabled, String key, String urlKey, boolean live) {
        if (enabled) {
            JMenuItem menuItem = new HyperlinkMenuItem(key);
            menuItem.setAction(new CreateAccountMenuAction(key, urlKey, live));
            accountMenu.add(menuItem);
        }
    }
}
