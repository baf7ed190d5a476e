package com.dalralix.dds2.greed.gui.component.menu.osx;

import java.awt.Window;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * This class adds full screen support for Mac OS X. It extends the
 * BaseOSXAdapter class and accesses the Apple classes using reflection.
 */
public class FullScreenOSXAdapter extends BaseOSXAdapter {

    /**
     * WindowState models how window changes states.
     */
    public enum WindowState { ENTERING, ENTERED, EXITING, EXITED }

    protected static final String CLASS_NAME_FULL_SCREEN_LISTENER     = "com.apple.eawt.FullScreenListener";
    protected static final String CLASS_NAME_FULL_SCREEN_EVENT        = "com.apple.eawt.AppEvent$FullScreenEvent";
    protected static final String CLASS_NAME_FULL_SCREEN_HANDLER      = "com.apple.eawt.FullScreenHandler";

    protected static final String METHOD_NAME_TOGGLE_FULL_SCREEN      = "requestToggleFullScreen";
    protected static final String METHOD_NAME_ADD_FULL_SCREEN_LISTENER= "addFullScreenListenerTo";
    protected static final String METHOD_NAME_WINDOW_ENTERING_FS      = "windowEnteringFullScreen";
    protected static final String METHOD_NAME_WINDOW_ENTERED_FS       = "windowEnteredFullScreen";
    protected static final String METHOD_NAME_EXITING_FS              = "windowExitingFullScreen";
    protected static final String METHOD_NAME_EXITED_FS               = "windowExitedFullScreen";
    protected static final String METHOD_NAME_GET_WINDOW              = "getWindow";
    
    protected static Class fullScreenHandlerClass      = null;
    protected static Class fullScreenListenerClass     = null;
    protected static Class fullScreenEventClass        = null;    
    protected static Method getWindowMethod            = null;
    
    // keeps up with last known full screen state of a window.
    protected static Map<Window,WindowState> windowStates = new HashMap<>();

    /**
     * Creates the adapter and loads the full screen classes.
     * 
     * @param proxySignature name of the proxied handler method
     * @param target         object the handler is invoked on
     * @param handler        method to call when the handler method is invoked
     */
    public FullScreenOSXAdapter(String proxySignature, Object target, Method handler) {
        super(proxySignature, target, handler);

        // A failure to load the classes is only logged. The adapter is still built.
        try {
            FullScreenOSXAdapter.checkFullScreenClasses();
        } catch (Exception exc) {
            LOGGER.error("Error while initialization the FullScreenOSXAdapter", exc);
        }
    }      
    
    public static void toggleFullScreen(Window window) {
        try {
            checkAplication();

            // Needs the Application instance created by checkAplication.
            Method toggleMethod = macOSXApplicationClass.getDeclaredMethod(METHOD_NAME_TOGGLE_FULL_SCREEN, Window.class);
            toggleMethod.invoke(macOSXApplication, window);
        } catch (Exception exc) {
            LOGGER.error("Full screen mode is not supported", exc);
        }
    }
    
    public static void setFullScreedEnable(Window window) {
        try {
            checkFullScreenClasses();

            Class[] params = new Class[] {Window.class, boolean.class};
            // setWindowCanFullScreen is static, so the receiver passed to invoke is ignored.
            Method method = fullScreenUtilsClass.getMethod(METHOD_NAME_SET_WINDOW_CAN_FULL_SCR, params);
            // enable full screen mode
            method.invoke(fullScreenUtilsClass, window, true);
        } catch (Exception exc) {
            LOGGER.error("OSXAdapter could not access the {}" , CLASS_NAME_FULL_SCREEN_UTILS, exc);
        }
    }    

    /**
     * Remembers the full screen state of a window.
     *    
     * @param window
     * @param screenState the new state of the window
     */
    public static void setWindowState(Window window, WindowState screenState) {
        FullScreenOSXAdapter.windowStates.put(window, screenState);
    }
    
    public static WindowState getWindowState(Window window) {
        return FullScreenOSXAdapter.windowStates.get(window);
    }
    
    /**
     * Each class is loaded once and cached. The first missing class throws and leaves the later
     * fields null.
     */
    protected static void checkFullScreenClasses() throws Exception {
        if (FullScreenOSXAdapter.fullScreenUtilsClass == null) { 
            FullScreenOSXAdapter.fullScreenUtilsClass = Class.forName(CLASS_NAME_FULL_SCREEN_UTILS);
        }

        if (FullScreenOSXAdapter.fullScreenHandlerClass == null) { 
            FullScreenOSXAdapter.fullScreenHandlerClass = Class.forName(CLASS_NAME_FULL_SCREEN_HANDLER);
        }
        
        if (FullScreenOSXAdapter.fullScreenListenerClass == null) { 
            FullScreenOSXAdapter.fullScreenListenerClass = Class.forName(CLASS_NAME_FULL_SCREEN_LISTENER);
        }

        if (FullScreenOSXAdapter.fullScreenEventClass == null) { 
            FullScreenOSXAdapter.fullScreenEventClass = Class.forName(CLASS_NAME_FULL_SCREEN_EVENT);
        }
        
        if (FullScreenOSXAdapter.fullScreenUtilsClass == null) {
            FullScreenOSXAdapter.fullScreenUtilsClass = Class.forName(CLASS_NAME_FULL_SCREEN_UTILS);
        }
        
        if (getWindowMethod == null) {
            // Depends on the event class loaded above, so it has to come after that step.
            getWindowMethod = fullScreenEventClass.getDeclaredMethod(METHOD_NAME_GET_WINDOW);
        }
    }    
}
