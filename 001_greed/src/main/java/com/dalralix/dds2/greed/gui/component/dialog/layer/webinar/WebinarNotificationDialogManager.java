/*
 * Creates and tracks webinar notification dialogs and positions them, moving them into a second
 * column when LayerDialogManager reports a horizontal shift. It mirrors the order dialog manager:
 * when either manager removes its last dialog, it asks LayerDialogManager to reposition the other
 * kind.
 */
package com.dalralix.dds2.greed.gui.component.dialog.layer.webinar;

import com.dalralix.dds2.greed.gui.component.dialog.layer.AbstractLayerDialogManager;
import com.dalralix.dds2.greed.gui.component.dialog.layer.LayerDialog;
import com.dalralix.dds2.greed.gui.component.dialog.layer.LayerDialogManager;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds3.transport.msg.news.NewsStoryMessage;

import java.awt.Container;

import javax.swing.JFrame;

public class WebinarNotificationDialogManager extends AbstractLayerDialogManager<WebinarNotificationDialog> {

    public WebinarNotificationDialogManager() {}

    public WebinarNotificationDialog show(JFrame owner, NewsStoryMessage webinarMessage) {
        WebinarNotificationDialog dialog = new WebinarNotificationDialog(owner, this, webinarMessage);
        dialog = super.show(dialog);
        return dialog;
    }
    @Override
    public void updateDialogLocations(Container container){
        int shiftForWebinarDialog = LayerDialogManager.getXShiftForWebinarDialog();
        // A zero shift means column 0 with no offset; any other value means column 1 offset by the
        // shift.
        if(shiftForWebinarDialog == 0) {
            this.column = 0;
            this.rightXcoordinate = 0;
        } else {
            this.column = 1;
            this.rightXcoordinate = shiftForWebinarDialog;
        }
        super.updateDialogLocations(container);
    }

    @Override
    public void removeDialog(LayerDialog dialog){
        super.removeDialog(dialog);
        // Emptiness is tested under the DIALOGS lock after the base removal, so order dialogs are
        // repositioned only once the last webinar dialog is gone.
        synchronized (DIALOGS) {
            if (ObjectUtils.isNullOrEmpty(DIALOGS)) {
                LayerDialogManager.updateOrderDialogLocations();
            }
        }
    }

}
