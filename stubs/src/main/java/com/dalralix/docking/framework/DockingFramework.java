// Stand-in for the docking library's entry point: holds the two facades the application hands it and the window order.
package com.dalralix.docking.framework;

import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.facade.IFrameworkFacade;

public class DockingFramework {

    private static final DockingFramework INSTANCE = new DockingFramework();

    private final WindowOrderFacade windowOrderFacade = new WindowOrderFacade();
    private IFrameworkFacade frameworkFacade;
    private IComponentFacade componentFacade;

    public static DockingFramework getInstance() {
        return INSTANCE;
    }

    /** Sets the library up with the application's framework facade and the component facade it was made with. */
    public void init(IFrameworkFacade frameworkFacade) {
        this.frameworkFacade = frameworkFacade;
        this.componentFacade = frameworkFacade.getComponentFacade();
    }

    public IFrameworkFacade getFrameworkFacade() {
        return frameworkFacade;
    }

    public IComponentFacade getComponentFacade() {
        return componentFacade;
    }

    public WindowOrderFacade getWindowOrderFacade() {
        return windowOrderFacade;
    }
}
