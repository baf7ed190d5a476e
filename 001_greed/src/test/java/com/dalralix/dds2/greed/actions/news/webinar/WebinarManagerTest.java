/*
 * Drives the webinar manager against the simulated news server. With notifications enabled and a
 * main window present, init makes a notification dialog appear in the window's layered pane and
 * leaves the manager subscribed. Saving the setting as disabled then ends the subscription and the
 * showing of notices.
 */
package com.dalralix.dds2.greed.actions.news.webinar;

import static com.dalralix.dds2.greed.gui.component.dowjones.news.DowJonesNewsPanelTest.onEdt;
import static com.dalralix.dds2.greed.gui.component.dowjones.news.DowJonesNewsPanelTest.waitFor;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.dialog.layer.webinar.WebinarNotificationDialog;
import com.dalralix.dds2.greed.gui.component.dowjones.news.DowJonesNewsPanelTest;

import java.awt.Component;
import java.util.Properties;

import javax.swing.JLayer;

import org.junit.Test;

/** Webinar notices from the simulated news server, and the setting that turns them off. */
public class WebinarManagerTest {

    @Test
    public void noticeOfTheNextWebinarShowsUntilTurnedOff() throws Exception {
        // The properties are created only when missing, so a context left by an earlier test in
        // the same JVM is reused.
        if (GreedContext.get(CommonContext.PROPERTIES) == null) {
            GreedContext.put(CommonContext.PROPERTIES, new Properties());
        }
        GreedContext.getGreedProperties().setProperty("show.webinar.notification", "true");
        // The main window is built on the event thread, and only when no earlier test put one in
        // the context.
        if (GreedContext.get(GreedContext.CLIENT_GUI) == null) {
            GreedContext.put(GreedContext.CLIENT_GUI, onEdt(() -> new ClientForm("webinars")));
        }
        ClientForm clientForm = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        // Connects to the simulated server through the helper of the news panel test.
        DowJonesNewsPanelTest.connect();
        IWebinarManager webinarManager = GreedContext.getWebinarManager();
        webinarManager.init();
        waitFor(() -> {
            for (Component component : clientForm.getLayeredPane().getComponents()) {
                // The dialog sits in the layered pane wrapped in a JLayer, so the layer's view is
                // what is matched.
                if (component instanceof JLayer && ((JLayer<?>) component).getView() instanceof WebinarNotificationDialog) {
                    return true;
                }
            }
            return false;
        });
        assertTrue(webinarManager.isSubscribed());

        webinarManager.saveWebinarNotificationsEnabledSetting(false);
        // Both flags are polled rather than asserted at once, because the test does not rely on
        // the change being complete when the save returns.
        waitFor(() -> !webinarManager.isSubscribed() && !webinarManager.isShowWebinarNotifications());
    }
}
