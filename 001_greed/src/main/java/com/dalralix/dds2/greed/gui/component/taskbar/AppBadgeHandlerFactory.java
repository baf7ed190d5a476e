/*
 * Lazily creates one shared IAppBadgeHandler, chosen by platform. It uses the dock badge handler
 * on macOS when the Apple Java extension is available, the icon-painting handler when GreedContext
 * enables the Windows badge, and otherwise a handler that does nothing. The volatile field with
 * double-checked locking means only the first caller builds the handler.
 */
package com.dalralix.dds2.greed.gui.component.taskbar;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.menu.osx.BaseOSXAdapter;
import com.dalralix.util.OperatingSystemType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AppBadgeHandlerFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(AppBadgeHandlerFactory.class);
    private static volatile IAppBadgeHandler instance = null;

    public static IAppBadgeHandler getHandler(){
        IAppBadgeHandler localInstance = instance;
        if(localInstance==null){
            synchronized (AppBadgeHandlerFactory.class){
                localInstance = instance;
                if(localInstance==null){
                    // The choice is made once per run, so later changes to these conditions do not
                    // switch handlers.
                    if(OperatingSystemType.MACOSX && BaseOSXAdapter.isAppleJavaExtensionAvailable()){
                        instance = new AppBadgeHandlerOSX();
                    } else if(GreedContext.isShowWindowsBadge()){
                        instance = new AppBadgeHandler();
                    } else {
                        // The fallback ignores every call and reports a count of zero.
                        instance = new IAppBadgeHandler() {
                            @Override
                            public void reset() {}

                            @Override
                            public void reset(int count) {}

                            @Override
                            public void increase() {}

                            @Override
                            public int getCount() {
                                return 0;
                            }

                            @Override
                            public void decrease() {}
                        };
                    }
                }

            }
        }
        return instance;
    }
}
