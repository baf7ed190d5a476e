package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.gui.component.IDisclaimerDialog;

/** Builds the disclaimer dialog of a disclaimer type id. */
public interface IDisclaimerDialogProvider {

    IDisclaimerDialog getDialog(long typeId);
}
