/*
 * Lets one editor accept both ordinary text transfers, handled by the text area's own handler, and
 * client form transfers, handled by a separate form handler.
 */
package com.dalralix.dds2.greed.gui.component.widget.editor;

import com.dalralix.dds2.greed.gui.helpers.ddimport.ClientFormTransferHandler;

import javax.swing.TransferHandler;

import org.fife.ui.rtextarea.RTATextTransferHandler;

public class EditorWidgetCombinedTransferHandler extends RTATextTransferHandler {

    protected TransferHandler frameHandler = new ClientFormTransferHandler();

    @Override
    public boolean canImport(TransferHandler.TransferSupport support) {
        return super.canImport(support) || frameHandler.canImport(support);
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport support) {
        // Text import is tried first, so data both handlers accept is taken as text; the form
        // handler only sees what the text handler rejects.
        if (super.canImport(support)) {
            return super.importData(support);
        } else if (frameHandler.canImport(support)) {
            return frameHandler.importData(support);
        } else {
            return false;
        }
    }
}
