package com.dalralix.dds2.greed.gui.component.dialog.layer;

import com.dalralix.dds2.greed.gui.component.dialog.layer.order.OrderNotificationDialog;
import com.dalralix.dds2.greed.gui.component.dialog.layer.order.OrderNotificationDialogManager;
import com.dalralix.dds2.greed.gui.component.dialog.layer.webinar.WebinarNotificationDialog;
import com.dalralix.dds2.greed.gui.component.dialog.layer.webinar.WebinarNotificationDialogManager;
import com.dalralix.dds2.greed.model.Notification;
import com.dalralix.dds3.transport.msg.news.NewsStoryMessage;
import com.dalralix.dds3.transport.msg.types.NotificationMessageCode;

import javax.swing.JFrame;

/**
 * Entry point of the layer popups: order notifications and webinar announcements, each kind in
 * its own column at the right edge of the main window. The kind whose dialogs were shown first
 * keeps the edge; the other kind's column stands left of it until the first kind has none left.
 */
public final class LayerDialogManager {

    private static final OrderNotificationDialogManager ORDER_DIALOG_MANAGER = new OrderNotificationDialogManager();
    private static final WebinarNotificationDialogManager WEBINAR_DIALOG_MANAGER = new WebinarNotificationDialogManager();

    private LayerDialogManager() {
    }

    public static OrderNotificationDialog showOrderDialog(JFrame owner, NotificationMessageCode code, Notification notification) {
        return ORDER_DIALOG_MANAGER.show(owner, code, notification);
    }

    public static WebinarNotificationDialog showWebinarDialog(JFrame owner, NewsStoryMessage webinarMessage) {
        return WEBINAR_DIALOG_MANAGER.show(owner, webinarMessage);
    }

    public static int getXShiftForOrderDialog() {
        return getXShift(WEBINAR_DIALOG_MANAGER);
    }

    public static int getXShiftForWebinarDialog() {
        return getXShift(ORDER_DIALOG_MANAGER);
    }

    public static void updateOrderDialogLocations() {
        ORDER_DIALOG_MANAGER.updateDialogLocations();
    }

    public static void updateWebinarDialogLocations() {
        WEBINAR_DIALOG_MANAGER.updateDialogLocations();
    }

    /** The other kind's column width while it holds the edge (column 0) with dialogs, else 0. */
    private static int getXShift(AbstractLayerDialogManager<?> otherManager) {
        return otherManager.hasDialogs() && otherManager.column == 0 ? otherManager.getColumnWidth() : 0;
    }
}
