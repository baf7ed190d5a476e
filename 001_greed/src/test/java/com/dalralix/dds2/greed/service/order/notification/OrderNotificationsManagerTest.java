/*
 * Drives order notifications through the manager while a real ClientForm is shown, and finds the
 * popups as JLayer components inside the form's layered pane. The settings storage, the manager
 * and the GUI are shared through GreedContext, and the storage with notifications switched on is
 * registered before the manager is created. Accepted orders show no popup, while fills and
 * rejections stack up from the bottom right corner. A popup's button closes it and lets the rest
 * settle down, and its checkbox turns the setting off so that later fills add nothing.
 */
package com.dalralix.dds2.greed.service.order.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.dialog.layer.order.OrderNotificationDialog;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;
import com.dalralix.dds2.greed.model.Notification;
import com.dalralix.dds3.transport.msg.ord.NotificationMessage;
import com.dalralix.dds3.transport.msg.types.NotificationMessageCode;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLayer;

import org.junit.Test;

public class OrderNotificationsManagerTest {

    /**
     * Searches depth-first and collects every component of the given type in getComponents order,
     * parents before their children. Because a JLayer is itself a Container, its view is searched
     * too.
     */
    private static <T extends Component> List<T> find(Container container, Class<T> type, List<T> found) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                find((Container) c, type, found);
            }
        }
        return found;
    }

    /**
     * The empty task is queued behind any event-thread work that notificationReceived posted
     * before it. Waiting for it means the assertions see the popups already built.
     */
    private static void notify(OrderNotificationsManager manager, NotificationMessageCode code, String text) throws Exception {
        NotificationMessage message = new NotificationMessage();
        message.setCode(code);
        message.setText(text);
        manager.notificationReceived(message, new Notification(text));
        EventQueue.invokeAndWait(() -> { });
    }

    @Test
    public void orderNotificationPopsUpOverTheMainWindowUntilClosedOrSwitchedOff() throws Exception {
        ClientSettingsStorage storage = new ClientSettingsStorageImpl();
        storage.saveOrderNotificationOn(true);
        GreedContext.put(GreedContext.SETTINGS_STORAGE, storage);
        OrderNotificationsManager manager = new OrderNotificationsManager();
        GreedContext.put(GreedContext.ORDER_NOTIFICATION_MANAGER, manager);
        ClientForm[] form = new ClientForm[1];
        // Swing components are built and shown on the event thread. The one-element array carries
        // the form out of the lambda, which can only capture effectively final locals.
        EventQueue.invokeAndWait(() -> {
            form[0] = new ClientForm("test");
            form[0].setSize(900, 600);
            form[0].setVisible(true);
        });
        GreedContext.put(GreedContext.CLIENT_GUI, form[0]);
        Container layers = form[0].getLayeredPane();

        notify(manager, NotificationMessageCode.ORDER_ACCEPTED, "Order accepted");
        // An ORDER_ACCEPTED notification is expected to add no layer at all.
        assertTrue(find(layers, JLayer.class, new ArrayList<>()).isEmpty());
        notify(manager, NotificationMessageCode.ORDER_FILLED, "Order 5 FILLED at 1.1");
        notify(manager, NotificationMessageCode.REJECT_NO_MARGIN, "Order 6 REJECTED");
        List<JLayer> shown = find(layers, JLayer.class, new ArrayList<>());
        assertEquals(2, shown.size());
        // stacked upwards from the bottom right corner, the first at the bottom
        assertEquals(shown.get(0).getX(), shown.get(1).getX());
        assertTrue(shown.get(0).getY() > shown.get(1).getY());
        // The right edge of the popup must fit inside the layered pane's width.
        assertTrue(shown.get(0).getX() + shown.get(0).getWidth() <= layers.getWidth());

        OrderNotificationDialog first = (OrderNotificationDialog) shown.get(0).getView();
        // The dialog's first JButton is expected to be its close control, so this depends on the
        // order of buttons in the dialog.
        EventQueue.invokeAndWait(() -> find(first, JButton.class, new ArrayList<>()).get(0).doClick());
        shown = find(layers, JLayer.class, new ArrayList<>());
        assertEquals(1, shown.size());
        // The remaining popup is expected to move down to the bottom slot: y > 300 in a window 600
        // high.
        assertTrue(shown.get(0).getY() > 300);

        OrderNotificationDialog second = (OrderNotificationDialog) shown.get(0).getView();
        // The first checkbox is expected to switch notifications off and persist that choice in
        // the storage.
        EventQueue.invokeAndWait(() -> find(second, JCheckBox.class, new ArrayList<>()).get(0).doClick());
        assertFalse(storage.restoreOrderNotificationOn());
        notify(manager, NotificationMessageCode.ORDER_FILLED, "Order 7 FILLED");
        // The count stays at 1: the earlier popup remains and no new one is added while the
        // setting is off.
        assertEquals(1, find(layers, JLayer.class, new ArrayList<>()).size());
        // Disposing the window keeps it from lingering into later tests.
        EventQueue.invokeAndWait(form[0]::dispose);
    }
}
