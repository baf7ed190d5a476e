package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.gui.component.IDisclaimerDialog;

/** The disclaimer dialog that grants full access (type 4). */
public interface IFullAccessDisclaimerDialog extends IDisclaimerDialog {
}
