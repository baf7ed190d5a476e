package com.dalralix.dds2.greed.gui.component.menu;

/**
 * Status components shown on the right of the menu bar. The bar takes them out and puts them back
 * around each menu it adds, so that they stay last.
 */
public abstract class BaseTopStatusComponents {

    abstract void addComponents();

    abstract void removeComponents();
}
