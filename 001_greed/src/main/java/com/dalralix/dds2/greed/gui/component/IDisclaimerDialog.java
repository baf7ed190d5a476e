package com.dalralix.dds2.greed.gui.component;

import com.dalralix.dds2.greed.util.PlatformDisclaimer;

/** A dialog that shows one disclaimer and takes the user's answer to it. */
public interface IDisclaimerDialog {

    PlatformDisclaimer getDisclaimer();

    boolean isAccepted();

    void showDialog();
}
