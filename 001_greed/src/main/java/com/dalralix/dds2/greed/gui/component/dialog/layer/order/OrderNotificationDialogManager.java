/*
 * Tracks open order notification dialogs and positions them, moving them into a second column when
 * LayerDialogManager reports a horizontal shift. Showing a dialog attaches one focus listener to
 * the owner frame, which restarts every open dialog's timer when the frame regains focus. Removing
 * the last dialog detaches that listener and asks for the webinar dialogs to be repositioned.
 */
package com.dalralix.dds2.greed.gui.component.dialog.layer.order;

import com.dalralix.dds2.greed.gui.component.dialog.layer.AbstractLayerDialogManager;
import com.dalralix.dds2.greed.gui.component.dialog.layer.LayerDialog;
import com.dalralix.dds2.greed.gui.component.dialog.layer.LayerDialogManager;
import com.dalralix.dds2.greed.model.Notification;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds3.transport.msg.types.NotificationMessageCode;

import java.awt.Container;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JLayer;

public class OrderNotificationDialogManager extends AbstractLayerDialogManager<OrderNotificationDialog> {

    private WindowFocusListener ownerListener = new OwnerWindowsFocusListener();

    public OrderNotificationDialogManager() {}

    public OrderNotificationDialog show(JFrame owner, NotificationMessageCode code, Notification notification) {
        // The same listener instance is attached at most once per frame, so repeated notifications
        // do not stack listeners.
        if(!Arrays.asList(owner.getWindowFocusListeners()).contains(ownerListener)) {
            owner.addWindowFocusListener(ownerListener);
        }

        OrderNotificationDialog dialog = new OrderNotificationDialog(owner, this, code, notification);
        // The caller gets back the instance returned by the base show.
        dialog = super.show(dialog);
        return dialog;
    }

    @Override
    public void updateDialogLocations(Container container) {
        int shiftForOrderDialog = LayerDialogManager.getXShiftForOrderDialog();
        // A zero shift means column 0 with no offset; any other value means column 1 with an
        // offset equal to the shift.
        if (shiftForOrderDialog == 0) {
            this.column = 0;
            this.rightXcoordinate = 0;
        } else {
            this.column = 1;
            this.rightXcoordinate = shiftForOrderDialog;
        }
        super.updateDialogLocations(container);
    }

    @Override
    public void removeDialog(LayerDialog dialog) {
        super.removeDialog(dialog);
        // Checked under the DIALOGS lock, the same lock the focus listener iterates under, so the
        // emptiness test and the listener removal see a stable map.
        synchronized (DIALOGS) {
            if (ObjectUtils.isNullOrEmpty(DIALOGS)) {
                dialog.getOwner().removeWindowFocusListener(ownerListener);
                LayerDialogManager.updateWebinarDialogLocations();
            }
        }
    }

    private class OwnerWindowsFocusListener implements WindowFocusListener {

        @Override
        public void windowGainedFocus(WindowEvent e) {
            //start timers for all dialogs
            synchronized (DIALOGS) {
                for (JLayer<OrderNotificationDialog> jLayer : DIALOGS.values()) {
                    jLayer.getView().initTimer();
                }
            }
        }
        @Override
        public void windowLostFocus(WindowEvent e) {}
    };

}
