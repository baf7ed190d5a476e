/*
 * Base for the plugin UI wrappers, each of which wraps one component. The subclass sees it as its
 * concrete COMMON type, and callers get it as the Swing type SWING. A subclass either builds the
 * component in createComponent, called by the no-argument constructor, or hands a ready one to the
 * other constructor.
 */
package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.plugins.ui.JFComponent;
import com.dalralix.ui.components.CommonUIComponent;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Abstract base class for all JFComponents
 */
abstract class AbstractJFComponent<SWING extends Component, COMMON extends SWING> implements JFComponent<SWING> {

    //==============================================================================================
    //                                         FIELDS

    protected COMMON component;

    //==============================================================================================
    //                                      CONSTRUCTORS

    /**
     * Constructor.
     */
    protected AbstractJFComponent() {
        // This runs before the subclass's field initializers and constructor body. createComponent
        // may assign subclass fields only if they have no initializer, or the initializer
        // overwrites them.
        component = createComponent();
    }

    /**
     * Constructor.
     */
    protected AbstractJFComponent(COMMON component) {
        this.component = component;
    }

    //==============================================================================================
    //                                      CREATION

    /** 
     * Creates and initializes com component
     * 
     * @return com component from greed
     */
    protected abstract COMMON createComponent();

    //==============================================================================================
    //                                      IMPLEMENTATION

    public SWING getComponent() {
        return (SWING) component;
    }

    /**
     * Components implementing CommonUIComponent set their own sizes; any other gets the same
     * current, preferred, minimum and maximum size, which fixes it.
     */
    public void setAllSizes(Dimension size) {
        if(component instanceof CommonUIComponent) {
            ((CommonUIComponent)component).setAllSizes(size);
        } else {
            component.setSize(size);
            component.setPreferredSize(size);
            component.setMinimumSize(size);
            component.setMaximumSize(size);
        }
    }
    
}
