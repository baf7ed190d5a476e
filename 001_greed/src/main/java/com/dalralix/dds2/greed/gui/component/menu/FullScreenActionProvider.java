/*
 * Lazily creates one shared full-screen action per class loader. It picks the macOS variant only
 * when running on macOS with the Apple Java extension available, and the plain F11 action
 * otherwise.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.dds2.greed.gui.component.menu.osx.BaseOSXAdapter;
import com.dalralix.util.OperatingSystemType;

public class FullScreenActionProvider {

    private static volatile FullScreenAction fullScreenAction;
    private static final Object LOCK = FullScreenActionProvider.class;
    
    public static FullScreenAction provideFullScreenAction() {
        // Double-checked locking. The outer check skips the lock once the action exists, and the
        // inner check keeps two threads from both creating one. The field is volatile so other
        // threads see the instance fully built.
        if (fullScreenAction == null) {
            synchronized (LOCK) {
                if (fullScreenAction == null) {
                    if (OperatingSystemType.MACOSX && BaseOSXAdapter.isAppleJavaExtensionAvailable()) {
                        fullScreenAction = new FullScreenActionOSX();
                    } else {
                        fullScreenAction = new FullScreenAction();
                    }
                }
            }
        }
        
        return fullScreenAction;
    }
}
