/*
 * Returns a new dialog instance on each call, with no caching.
 */
package com.dalralix.dds2.greed.gui.dialog;

public class PlatformDialogsFactory {

    public static IPlatformDialogs create() {
        return new PlatformDialogs();
    }
}
