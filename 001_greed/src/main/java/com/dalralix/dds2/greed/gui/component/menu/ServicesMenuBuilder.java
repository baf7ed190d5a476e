package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.ui.components.popup.CommonMenu;
import com.dalralix.ui.components.popup.HyperlinkMenuItem;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the services menu in the older style: the service pages that the comma-separated
 * "reports" property lists and the reports menu leaves out, in the listed order.
 */
public class ServicesMenuBuilder extends AbstractCustomMenuBuilder {

    private static final String SMS_NOTIF_KEY = "sms_notificator";
    private static final String SIGNAL_SERVER_KEY = "signal_server_consumer";

    @Override
    protected void createMenu(CommonMenu servicesMenu) {
        String list = GreedContext.getStringProperty("reports");
        if (StringUtils.isBlank(list)) {
            return;
        }
        for (String item : Arrays.asList(list.split(","))) {
            // the signal server is not offered for deliverable XAU
            if (SMS_NOTIF_KEY.equals(item) || ReportsMenuBuilder.EXPERIENCE_SHARING_KEY.equals(item)
                    || SIGNAL_SERVER_KEY.equals(item) && !GreedContext.isDeliverableXAU()) {
                HyperlinkMenuItem menuItem = new HyperlinkMenuItem(item);
                menuItem.addActionListener(new ReportMenuAction(item));
                servicesMenu.add(menuItem);
            }
        }
    }
}
