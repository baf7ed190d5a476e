package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.ui.components.popup.CommonMenu;
import com.dalralix.ui.components.popup.HyperlinkMenuItem;

import java.util.List;

/**
 * Fills one web-page menu (account, reports or services). The cabinet builders take their entries
 * from the "cabinetReports" property, the older ones from the "reports" list.
 */
public abstract class AbstractCustomMenuBuilder {

    protected abstract void createMenu(CommonMenu menu);

    /**
     * Adds one link item per entry, in the given order; its text is the entry's name and a click
     * opens the entry's address. Returns whether anything was added.
     */
    protected boolean addItems(List<AccountItem> items, CommonMenu menu) {
        for (AccountItem item : items) {
            HyperlinkMenuItem menuItem = new HyperlinkMenuItem(item.getName());
            menuItem.addActionListener(new NewReportsMenuAction(item.getUri()));
            menu.add(menuItem);
        }
        return !items.isEmpty();
    }
}
