/*
 * Builds the services menu from the same cabinetReports JSON array. Only entries whose category is
 * services and that have a uri are kept, sorted as AccountItem objects and added as one group; a
 * JSON error is logged and the menu is left untouched.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.ui.components.popup.CommonMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewServicesMenuBuilder extends AbstractCustomMenuBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(NewServicesMenuBuilder.class);

    @Override
    protected void createMenu(CommonMenu servicesMenu) {
        Properties properties = (Properties) GreedContext.get(GreedContext.PROPERTIES);
        String json = properties.getProperty("cabinetReports");
        List<AccountItem> servicesItemsList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            int length = jsonArray.length();
            // Entries without an order get increasing values that start at Integer.MAX_VALUE / 2,
            // so the first two become 1073741823 and 1073741824 and stay distinct.
            int unordered = 0;
            for (int i = 0; i < length; ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // A missing category makes getString throw JSONException, which ends the build for
                // all entries; entries of other categories fall through with list still null.
                String category = jsonObject.getString("category");
                List<AccountItem> list = null;
                if ("services".equals(category)) {
                    list = servicesItemsList;
                }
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
            // Nothing is added when parsing fails, not even services entries read before the
            // error.
            LOGGER.error(e.getMessage(), e);
            return;
        }

        Collections.sort(servicesItemsList, AccountItem::compareTo);
        addItems(servicesItemsList, servicesMenu);
    }
}
