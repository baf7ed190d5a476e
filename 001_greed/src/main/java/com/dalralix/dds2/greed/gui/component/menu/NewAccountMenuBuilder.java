/*
 * Fills the account menu in two stages. First come up to three create-account links, each shown
 * only when its property is set. Then entries from the cabinetReports JSON array are sorted into
 * account, security and funds groups, with separators between the groups and any trailing
 * separator removed at the end. A JSON error is logged and stops the method after the first stage,
 * leaving only the create-account links and their separator.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.ui.components.popup.CommonMenu;
import com.dalralix.ui.components.popup.CommonMenuItem;
import com.dalralix.ui.components.popup.HyperlinkMenuItem;
import com.dalralix.util.ImageFactory;
import com.dalralix.util.OperatingSystemType;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewAccountMenuBuilder extends AbstractCustomMenuBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(NewAccountMenuBuilder.class);

    @Override
    protected void createMenu(CommonMenu accountMenu) {
        Properties properties = (Properties) GreedContext.get(GreedContext.PROPERTIES);
        // Becomes true when any create-account item was added, so one separator follows that
        // group.
        boolean addSeparator = false;

        if (CreateAccountMenuAction.isCreateDemoAccountMenuEnabled()) {
            JMenuItem createDemoMenuItem = new HyperlinkMenuItem("menu.item.create.demo.account");
            createDemoMenuItem.setAction(new CreateAccountMenuAction("menu.item.create.demo.account", "open.demo.url", false));
            accountMenu.add(createDemoMenuItem);

            addSeparator = true;
        }

        // Only the live item gets an icon: on OS X a resized theme icon is set directly, and other
        // systems use setResizableIcon.
        if (CreateAccountMenuAction.isCreateLiveAccountMenuEnabled()) {
            CommonMenuItem createLiveMenuItem = new HyperlinkMenuItem("menu.item.create.live.account");
            createLiveMenuItem.setAction(new CreateAccountMenuAction("menu.item.create.live.account", "open.live.url", true));
            if (OperatingSystemType.MACOSX) {
                Icon icon = ImageFactory.getResizedIcon(
                    "account.png", ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE, 
                    "CustomIcons.menuGreyShiftPercent", ImageFactory.DEFAULT_IMAGE_RATIO
                );
                createLiveMenuItem.setIcon(icon);
            } else {
                createLiveMenuItem.setResizableIcon("account.png", null, true);
            }
            accountMenu.add(createLiveMenuItem);
            addSeparator = true;
        }

        if (CreateAccountMenuAction.isCreateBankAccountMenuEnabled()) {
            JMenuItem createAccountMenuItem = new HyperlinkMenuItem("menu.item.create.bank.account");
            createAccountMenuItem.setAction(new CreateAccountMenuAction("menu.item.create.bank.account", "open.bank.acc.url", false));
            accountMenu.add(createAccountMenuItem);

            addSeparator = true;
        }

        if (addSeparator) {
            accountMenu.addSeparator();
        }

        String json = properties.getProperty(MainMenuBuilderFactory.AUTH_KEY_CABINET_REPORTS);

        List<AccountItem> accountItemsList = new ArrayList<AccountItem>();
        List<AccountItem> securityItemsList = new ArrayList<AccountItem>();
        List<AccountItem> fundsItemsList = new ArrayList<AccountItem>();

        try {
            // Any JSONException from here on aborts the whole JSON stage, so no JSON entry is
            // added. This covers a bad array, a missing category, a missing name on an entry that
            // has a uri, or a non-integer order.
            JSONArray jsonArray = new JSONArray(json);
            int length = jsonArray.length();

            int unordered = 0;

            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String category = jsonObject.getString(MainMenuBuilderFactory.CATEGORY_KEY);

                List<AccountItem> list = null;

                // Entries with any other category, or without a uri, are skipped without a
                // message.
                if (MainMenuBuilderFactory.CATEGORY_ACCOUNT_KEY.equals(category)) {
                    list = accountItemsList;
                } else if (MainMenuBuilderFactory.CATEGORY_SECURITY_KEY.equals(category)) {
                    list = securityItemsList;
                } else if (MainMenuBuilderFactory.CATEGORY_FUNDS_KEY.equals(category)) {
                    list = fundsItemsList;
                }

                if (list != null && jsonObject.has(MainMenuBuilderFactory.PARAMETER_URI_KEY)) {
                    int order;
                    if (jsonObject.has(MainMenuBuilderFactory.PARAMETER_ORDER_KEY)) {
                        order = jsonObject.getInt(MainMenuBuilderFactory.PARAMETER_ORDER_KEY);
                    } else {
                        // An entry without an order gets 1073741823 plus the count of earlier such
                        // entries, so the third one gets 1073741825. Each unordered entry gets a
                        // distinct value, rising in JSON order.
                        order = 1073741823 + unordered;
                        unordered++;
                    }

                    String name = jsonObject.getString(MainMenuBuilderFactory.PARAMETER_NAME_KEY);
                    String uri = jsonObject.getString(MainMenuBuilderFactory.PARAMETER_URI_KEY);

                    list.add(new AccountItem(name, uri, order));
                }
            }

        } catch (JSONException e) {
            LOGGER.error(e.getMessage(), e);
            return;
        }

        // Each group is sorted by AccountItem's own ordering before it is added.
        accountItemsList.sort(AccountItem::compareTo);
        securityItemsList.sort(AccountItem::compareTo);
        fundsItemsList.sort(AccountItem::compareTo);

        // The result of addItems decides whether a separator follows the group.
        if (addItems(accountItemsList, accountMenu)) {
            accountMenu.addSeparator();
        }

        if (addItems(securityItemsList, accountMenu)) {
            accountMenu.addSeparator();
        }

        addItems(fundsItemsList, accountMenu);

        int count = accountMenu.getMenuComponentCount();
        // Removes only one trailing separator, such as the one after the security items when the
        // funds group adds nothing.
        if (count > 0 && accountMenu.getMenuComponent(count - 1) instanceof JSeparator) {
            accountMenu.remove(count - 1);
        }
    }

}
