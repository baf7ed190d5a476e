package com.dalralix.dds2.greed.gui.component.menu.osx;

import java.lang.reflect.Method;

/**
 * Adapter of the Apple quit handler: handleQuitRequestWith(QuitEvent, QuitResponse) runs the
 * target, then quits when the target handled the request and cancels the quit otherwise.
 */
public class QuitOSXAdapter extends BaseOSXAdapter {

    protected QuitOSXAdapter(String proxySignature, Object target, Method handler) {
        super(proxySignature, target, handler);
    }

    @Override
    protected int getHandlerCorrectArgumentNumber() {
        return 2;
    }

    @Override
    protected void procesResult(Object[] args, boolean handled) {
        Object response = args[1];
        try {
            Method answer = response.getClass().getMethod(handled ? "performQuit" : "cancelQuit");
            answer.invoke(response);
        } catch (Exception exc) {
            LOGGER.error("OSXAdapter could not answer the quit request", exc);
        }
    }
}
