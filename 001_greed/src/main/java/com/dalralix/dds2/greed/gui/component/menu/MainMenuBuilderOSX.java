/*
 * Builds the main menu for Mac OS X. It creates a MainMenuOSX, uses plain localizable check box
 * and radio items, and leaves out the chat icon. The preferences submenu is not placed in the
 * settings menu, and the about item is not added to the help menu. After the base build,
 * buildMenuBar registers the quit, about and preferences methods of MainMenuOSX with
 * BaseOSXAdapter as handlers for the application menu. It does this only when running on Mac OS X
 * and when the Apple Java extension is present.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.dds2.greed.gui.component.menu.osx.BaseOSXAdapter;
import com.dalralix.ui.components.popup.CommonMenu;
import com.dalralix.ui.components.popup.CommonMenuItem;
import com.dalralix.ui.l10n.components.JLocalizableCheckBoxMenuItem;
import com.dalralix.ui.l10n.components.JLocalizableRadioButtonMenuItem;
import com.dalralix.util.ImageFactory;
import com.dalralix.util.OperatingSystemType;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mac OSX specific Main menu builder with OSX Adapter support 
 * 
 */
public class MainMenuBuilderOSX extends BaseMainMenuBuilder implements IMainMenuBuilder {
  
  private static final Logger LOGGER = LoggerFactory.getLogger(MainMenuBuilderOSX.class);
  
  /**
   * These names must match no-argument methods declared on MainMenuOSX, or getDeclaredMethod
   * throws and no handlers are registered.
   */
  private static final String METHOD_NAME_QUIT = "quit";
  private static final String METHOD_NAME_ABOUT = "about";
  private static final String METHOD_NAME_PREFERENCES = "preferences";
  
  public BaseMainMenu buildMenuBar() {
    BaseMainMenu mainMenu = super.buildMenuBar();
    
    // Registration happens after the base build, so the handlers are bound to the finished menu
    // instance.
    registerForMacOSXEvents(mainMenu);
    
    return mainMenu;
  }
  
  @Override
  protected BaseMainMenu createMainMenu() {
    return new MainMenuOSX();
  }
 
  public void registerForMacOSXEvents(BaseMainMenu mainMenu) {
    // On any other system, or without the extension, the menu is returned with no handlers.
    if (OperatingSystemType.MACOSX && BaseOSXAdapter.isAppleJavaExtensionAvailable()) {
      try {
        // Register the no-argument methods of MainMenuOSX as the application menu handlers.
        BaseOSXAdapter.setQuitHandler(mainMenu, MainMenuOSX.class.getDeclaredMethod(METHOD_NAME_QUIT, (Class[]) null));
        BaseOSXAdapter.setAboutHandler(mainMenu, MainMenuOSX.class.getDeclaredMethod(METHOD_NAME_ABOUT, (Class[]) null));
        BaseOSXAdapter.setPreferencesHandler(mainMenu, MainMenuOSX.class.getDeclaredMethod(METHOD_NAME_PREFERENCES, (Class[]) null));
      } catch (Exception e) {
        // The exception is logged and not rethrown, so buildMenuBar still returns the menu;
        // handlers registered before the failure stay in place.
        LOGGER.error("Error while loading the OSXAdapter:", e);
      }
    }
  }
  
  @Override
  protected JMenuItem createCheckBoxMenuItem(String textKey) {
    return new JLocalizableCheckBoxMenuItem(textKey);
  }
  
  @Override
  protected JMenuItem createRadioButtonMenuItem(String textKey, String iconName) {
    // The icon is loaded through ImageFactory.getIcon and is not set as a resizable icon.
    JMenuItem menuItem = new JLocalizableRadioButtonMenuItem(textKey, ImageFactory.getIcon(iconName));
    return menuItem;
  }
  @Override
  protected void setChatUsMenuItemIcon(CommonMenuItem chatUs) {
      
  }
  
  @Override
  protected void buildAndAddPreferencesSubMenu(CommonMenu settings, BaseMainMenu mainMenu) {
    // The submenu is built and kept on the menu, but it is not added to the settings menu.
    JMenu preferencesSubMenu = buildPreferencesSubMenu(mainMenu);
    mainMenu.setPreferencesSubMenu(preferencesSubMenu);
  }
  
  @Override
  protected void addHelpMenu(JMenu helpMenu, JMenuItem helpAbout) {
    /* on mac OSX 'about' menu is located in application menu and should not be added on toolbar */ 
  }
    
}
