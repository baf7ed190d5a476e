/*
 * Builds a menu from the JSON array in the cabinetReports property. Entries whose category is
 * reports or logs and that carry a uri become AccountItem objects in two lists. Each list is
 * sorted, and the reports group goes ahead of the logs group with a separator between them. Any
 * JSON error abandons the whole build.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.ui.components.popup.CommonMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.JSeparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewReportsMenuBuilder extends AbstractCustomMenuBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(NewReportsMenuBuilder.class);


    @Override
    protected void createMenu(CommonMenu reportsMenu) {
        Properties properties = (Properties) GreedContext.get(GreedContext.PROPERTIES);
        String json = properties.getProperty("cabinetReports");
        List<AccountItem> reportsItemsList = new ArrayList<AccountItem>();
        List<AccountItem> logsItemsList = new ArrayList<AccountItem>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            int length = jsonArray.length();
            // One counter serves both categories, so each entry without an order gets its own
            // value: the first gets Integer.MAX_VALUE / 2 (1073741823) and the next 1073741824, in
            // input order.
            int unordered = 0;
            for (int i = 0; i < length; ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String category = jsonObject.getString("category");
                List<AccountItem> list = null;
                if ("reports".equals(category))  {
                    list = reportsItemsList;
                } else if ("logs".equals(category))  {
                    list = logsItemsList;
                }
                // Entries of any other category, or with no uri, are skipped quietly; a missing
                // category or name instead throws JSONException.
                if (list != null && jsonObject.has("uri")) {
                    int order;
                    if (jsonObject.has("order")) {
                        order = jsonObject.getInt("order");
                    } else {
                        order = Integer.MAX_VALUE / 2 + unordered;
                        ++unordered;
                    }
                    String name = jsonObject.getString("name");
                    String uri = jsonObject.getString("uri");
                    list.add(new AccountItem(name, uri, order));
                }
            }
        } catch (JSONException e) {
            // Returning here adds no items, not even those parsed before the failing entry.
            LOGGER.error(e.getMessage(), e);
            return;
        }

        Collections.sort(reportsItemsList, AccountItem::compareTo);
        Collections.sort(logsItemsList, AccountItem::compareTo);
        if(addItems(reportsItemsList, reportsMenu)) {
            reportsMenu.addSeparator();
        }
        addItems(logsItemsList, reportsMenu);
        int count = reportsMenu.getMenuComponentCount();
        // When the logs list added nothing, the separator after the reports group is the last
        // component, and it is removed here.
        if (count > 0 && (reportsMenu.getMenuComponent(count - 1) instanceof JSeparator)) {
            reportsMenu.remove(count - 1);
        }
     }
}
