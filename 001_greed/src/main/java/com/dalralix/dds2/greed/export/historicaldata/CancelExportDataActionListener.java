/*
 * Connects an AWT action, such as a button press, to the export: every event calls cancel on the
 * shared ExportProcessControl, whatever its contents.
 */
package com.dalralix.dds2.greed.export.historicaldata;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CancelExportDataActionListener implements ActionListener {
    private ExportProcessControl exportProcessControl;

    public CancelExportDataActionListener(ExportProcessControl procControl) {
        this.exportProcessControl = procControl;
    }

    public void actionPerformed(ActionEvent ev) {
        exportProcessControl.cancel();
    }
}
