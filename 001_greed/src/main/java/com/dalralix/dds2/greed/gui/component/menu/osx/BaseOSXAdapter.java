/*
 * Reaches Apple's com.apple.eawt Java extension only through reflection, so no compile-time
 * dependency on those classes is needed. Static helpers lazily create one shared Application
 * instance through checkAplication, then call its methods to set the dock icon and badge, request
 * attention and install quit, about and preferences handlers. To install a handler, setHandler
 * wraps an adapter instance in a dynamic Proxy implementing the Apple handler interface. When the
 * proxy is called, invoke filters on method name and argument count, runs the configured
 * no-argument target method, and passes the boolean outcome to procesResult for subclasses. The
 * static helpers log failures instead of throwing.
 */
package com.dalralix.dds2.greed.gui.component.menu.osx;

import com.dalralix.dds2.greed.GreedContext;

import java.awt.Image;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseOSXAdapter implements InvocationHandler {
    protected static final Logger      LOGGER                             = LoggerFactory.getLogger(BaseOSXAdapter.class);

    protected static final String      CLASS_NAME_APPLICATION             = "com.apple.eawt.Application";
    protected static final String      CLASS_NAME_QUIT_HANDLER            = "com.apple.eawt.QuitHandler";
    protected static final String      CLASS_NAME_ABOUT_HANDLER           = "com.apple.eawt.AboutHandler";
    protected static final String      CLASS_NAME_PREFERENCES_HANDLER     = "com.apple.eawt.PreferencesHandler";
    protected static final String      CLASS_NAME_FULL_SCREEN_UTILS       = "com.apple.eawt.FullScreenUtilities";

    protected static final String      METHOD_NAME_SET_QUIT_HANDLER       = "setQuitHandler";
    protected static final String      METHOD_NAME_SET_ABOUT_HANDLER      = "setAboutHandler";
    protected static final String      METHOD_NAME_SET_PREFS_HANDLER      = "setPreferencesHandler";
    protected static final String      METHOD_NAME_HANDLE_QUIT_REQUEST    = "handleQuitRequestWith";
    protected static final String      METHOD_NAME_HANDLE_ABOUT           = "handleAbout";
    protected static final String      METHOD_NAME_HANDLE_PREFERENCES     = "handlePreferences";

    protected static final String      METHOD_NAME_SET_ENABLE_ABOUT_MENU  = "setEnabledAboutMenu";
    protected static final String      METHOD_NAME_SET_ENABLE_PREFS_MENU  = "setEnabledPreferencesMenu";

    protected static final String      METHOD_NAME_SET_WINDOW_CAN_FULL_SCR= "setWindowCanFullScreen";
    
    protected static final String      METHOD_NAME_SET_DOCK_IMAGE= "setDockIconImage";
    protected static final String      METHOD_NAME_SET_DOCK_BADGE = "setDockIconBadge";
    protected static final String      METHOD_NAME_REQUEST_USER_ATTENTION = "requestUserAttention";

    /**
     * The target method is invoked reflectively on targetObject with no arguments; proxySignature
     * is the only interface method name the proxy reacts to.
     */
    protected Object                   targetObject;
    protected Method                   targetMethod;
    protected String                   proxySignature;

    /**
     * Shared by all helpers and subclasses; null until checkAplication first creates it.
     */
    protected static Object            macOSXApplication                  = null;
    protected static Class             macOSXApplicationClass             = null;

    protected static Class             fullScreenUtilsClass               = null;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Only a call to the method named proxySignature with the expected argument count reaches
        // the target; every other call returns null with no effect.
        if (isCorrectMethod(method, args)) {
            boolean handled = callTarget(args[0]);
            procesResult(args, handled);
        }
        return null;
    }

    /**
     * Probes the Application class, the three handler interfaces and FullScreenUtilities; the
     * first missing class makes the result false. The successful lookups are cached, so
     * macOSXApplicationClass can be set even when a later class is missing.
     */
    public static boolean isAppleJavaExtensionAvailable() {
        boolean available = true;
        try {
            macOSXApplicationClass = Class.forName(CLASS_NAME_APPLICATION);

            Class.forName(CLASS_NAME_QUIT_HANDLER);
            Class.forName(CLASS_NAME_ABOUT_HANDLER);
            Class.forName(CLASS_NAME_PREFERENCES_HANDLER);

            fullScreenUtilsClass = Class.forName(CLASS_NAME_FULL_SCREEN_UTILS);
        } catch (Exception exc) {
            LOGGER.warn("Apple Java Extension is not available");
            available = false;
        }

        return available;
    }

    public static void setQuitHandler(Object target, Method quitHandler) {        
        // Unlike the about and preferences setters, there is no null check here: a quit adapter is
        // always built and installed.
        QuitOSXAdapter adapter = new QuitOSXAdapter(METHOD_NAME_HANDLE_QUIT_REQUEST, target, quitHandler);
        setHandler(adapter, CLASS_NAME_QUIT_HANDLER, METHOD_NAME_SET_QUIT_HANDLER);
    }

    public static void setAboutHandler(Object target, Method aboutHandler) {
        // About is enabled only when both target and method are given; otherwise no handler is
        // installed and the menu item is disabled.
        boolean enableAboutMenu = (target != null && aboutHandler != null);
        if (enableAboutMenu) {
            BaseOSXAdapter adapter = new BaseOSXAdapter(METHOD_NAME_HANDLE_ABOUT, target, aboutHandler);
            setHandler(adapter, CLASS_NAME_ABOUT_HANDLER, METHOD_NAME_SET_ABOUT_HANDLER);
        }

        // Enable the "About" menu item only when a handler is set
        try {
            Method enableAboutMethod = macOSXApplication.getClass().getDeclaredMethod(METHOD_NAME_SET_ENABLE_ABOUT_MENU, boolean.class);
            enableAboutMethod.invoke(macOSXApplication, enableAboutMenu);
        } catch (Exception exc) {
            LOGGER.error("OSXAdapter could not access the About Menu" , exc);
        }
    }

    public static void setPreferencesHandler(Object target, Method prefsHandler) {
        // The handler depends on non-null arguments, but enablement below depends only on the
        // read-only and strategy-contest flags. Example: in a read-only session the item is
        // disabled even when a handler is set.
        boolean showPrefsMenu = (target != null && prefsHandler != null);
        if (showPrefsMenu) {
            BaseOSXAdapter adapter = new BaseOSXAdapter(METHOD_NAME_HANDLE_PREFERENCES, target, prefsHandler);
            setHandler(adapter, CLASS_NAME_PREFERENCES_HANDLER, METHOD_NAME_SET_PREFS_HANDLER);
        }

        // The "Preferences" menu item is greyed out in read-only mode and in strategy contests
        try {
            boolean enablePrefsMenu = !GreedContext.isReadOnly() && !GreedContext.isStrategyContest();
            Method enablePrefsMethod = macOSXApplicationClass.getDeclaredMethod(METHOD_NAME_SET_ENABLE_PREFS_MENU, boolean.class);
            enablePrefsMethod.invoke(macOSXApplication, enablePrefsMenu);
        } catch (Exception exc) {
            LOGGER.error("OSXAdapter could not access the Preferences Menu" , exc);
        }
    }

    public static void setDockIconImage(Image image) {
        try {
            // Ensures the shared Application exists; a missing extension throws here and ends up
            // in the warning below.
            checkAplication();

            // com.apple.eawt.Application.setDockIconImage(Image accessedImage)
            Method setHandlerMethod = macOSXApplicationClass.getDeclaredMethod(METHOD_NAME_SET_DOCK_IMAGE, Image.class);
            setHandlerMethod.invoke(macOSXApplication, image);
        } catch (Exception exc) {
            LOGGER.warn("Unable to set Dock Image", exc);
        }
    }

    public static void setDockIconBadge(String badge) {
        try {
            checkAplication();

            // com.apple.eawt.Application.setDockIconBadge(String badge)
            Method setHandlerMethod = macOSXApplicationClass.getDeclaredMethod(METHOD_NAME_SET_DOCK_BADGE, String.class);
            setHandlerMethod.invoke(macOSXApplication, badge);
        } catch (Exception exc) {
            LOGGER.warn("Unable to set Dock Badge", exc);
        }
    }

    public static void requestUserAttention(boolean critical) {
        try {
            checkAplication();

            // com.apple.eawt.Application.requestUserAttention(boolean critical)
            Method setHandlerMethod = macOSXApplicationClass.getDeclaredMethod(METHOD_NAME_REQUEST_USER_ATTENTION, boolean.class);
            setHandlerMethod.invoke(macOSXApplication, critical);
        } catch (Exception exc) {
            LOGGER.warn("Unable to request user attention", exc);
        }
    }

    /**
     * Loads the Application class if needed and creates it through its public no-argument
     * constructor. Any failure is thrown to the caller, which catches it.
     */
    protected static void checkAplication() throws Exception {
        if (macOSXApplicationClass == null) {
            macOSXApplicationClass = Class.forName(CLASS_NAME_APPLICATION);
        }

        if (macOSXApplication == null) {
            macOSXApplication = macOSXApplicationClass.getConstructor((Class[]) null).newInstance((Object[]) null);
        }
    }

    /**
     * The proxy implements the named handler interface and forwards every call to adapter.invoke.
     * It is passed to the Application setter looked up by name and by that interface as its
     * parameter type.
     */
    private static void setHandler(BaseOSXAdapter adapter, String handlerClassName, String methodName) {
        try {
            checkAplication();

            Class handlerClass = Class.forName(handlerClassName);
            Method setHandlerMethod = macOSXApplicationClass.getDeclaredMethod(methodName, handlerClass);

            Object handlerProxy = Proxy.newProxyInstance(BaseOSXAdapter.class.getClassLoader(),
                    new Class[] { handlerClass }, adapter);

            setHandlerMethod.invoke(macOSXApplication, handlerProxy);
        } catch (Exception exc) {
            LOGGER.warn("Apple Java Extension is not available", exc);
        }
    }

    /**
     * Instances are created only through the static setters or by subclasses.
     */
    protected BaseOSXAdapter(String proxySignature, Object target, Method handler) {
        this.proxySignature = proxySignature;
        this.targetObject = target;
        this.targetMethod = handler;
    }

    /**
     * By default the handler method must receive exactly one argument, the Apple event; subclasses
     * can change the count.
     */
    protected int getHandlerCorrectArgumentNumber() {
        return 1;
    }

    protected boolean isCorrectMethod(Method method, Object[] args) {
        return (targetMethod != null && method != null && proxySignature.equals(method.getName()) && args != null && args.length == getHandlerCorrectArgumentNumber());
    }

    /**
     * Empty hook that lets subclasses act on the raw arguments and the handled flag.
     */
    protected void procesResult(Object[] args, boolean handled) {
    }

    private boolean callTarget(Object appleEvent) throws InvocationTargetException, IllegalAccessException {
        // The Apple event is not forwarded; the target is called with no arguments. A null result,
        // as from a void method, counts as handled. Otherwise its string form goes through
        // Boolean.valueOf, so Boolean.TRUE or "true" in any case gives true, and a returned "yes"
        // gives false.
        Object result = targetMethod.invoke(targetObject);
        if (result == null) {
            return true;
        }
        return Boolean.valueOf(result.toString());
    }
}
