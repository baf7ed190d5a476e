package com.dalralix.dds2.greed.gui.component.menu;

/**
 * Class builds menu bar and all its associated components.
 */
public interface IMainMenuBuilder {

    /**
     * Builds menu bar component.
     * 
     * @return {@code JMenuBar}
     */
    public BaseMainMenu buildMenuBar();

}
