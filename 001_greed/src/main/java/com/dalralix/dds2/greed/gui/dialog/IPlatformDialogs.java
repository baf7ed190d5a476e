/*
 * Single-method contract for showing the view-mode notice dialog.
 */
package com.dalralix.dds2.greed.gui.dialog;

public interface IPlatformDialogs {
    void showViewModeConfirmationDialog();
}
