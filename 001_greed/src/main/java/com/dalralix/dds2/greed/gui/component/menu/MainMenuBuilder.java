/*
 * Supplies the default, non-Mac parts of the main menu to BaseMainMenuBuilder. It creates a
 * MainMenu and builds check box and radio items from the common popup components, with scalable
 * icons. The preferences submenu is added to the settings menu after a separator, and the about
 * item goes at the end of the help menu. After the base build, buildMenuBar attaches the top
 * status components to the finished menu.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.ui.components.popup.CommonCheckBoxMenuItem;
import com.dalralix.ui.components.popup.CommonMenu;
import com.dalralix.ui.components.popup.CommonMenuItem;
import com.dalralix.ui.components.popup.CommonRadioButtonMenuItem;
import com.dalralix.util.ImageFactory;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class MainMenuBuilder extends BaseMainMenuBuilder implements IMainMenuBuilder {

  public BaseMainMenu buildMenuBar() {
    BaseMainMenu mainMenu = super.buildMenuBar();
    // The status components take the finished menu and are then stored on it, so they can be
    // attached only after the base build has returned the menu.
    TopStatusComponents topStatusComponents = new TopStatusComponents(mainMenu);
    topStatusComponents.addComponents();
    mainMenu.setStatusComponents(topStatusComponents);
    return mainMenu;
  }
  
  @Override
  protected BaseMainMenu createMainMenu() {
    return new MainMenu();
  }
  
  @Override
  protected JMenuItem createCheckBoxMenuItem(String textKey) {
    return new CommonCheckBoxMenuItem(textKey);
  }
  
  @Override
  protected JMenuItem createRadioButtonMenuItem(String textKey, String iconName) {
    CommonRadioButtonMenuItem menuItem = new CommonRadioButtonMenuItem(textKey);
    // The icon is scaled with the image factory's default ratio, so radio items follow the zoom
    // level.
    menuItem.setResizableIcon(iconName, null, false, ImageFactory.PREV_DEFAULT_IMAGE_RATIO);
    return menuItem;
  }
  
  @Override
  protected void setChatUsMenuItemIcon(CommonMenuItem chatUs) {
      chatUs.setResizableIcon("support_chat.png", null, true);
  }
  
  @Override
  protected void buildAndAddPreferencesSubMenu(CommonMenu settings, BaseMainMenu mainMenu) {
    JMenu preferencesSubMenu = buildPreferencesSubMenu(mainMenu);
    // A separator goes before the submenu so it is set apart from the entries above it; the menu
    // also keeps a reference to the submenu.
    settings.addSeparator();
    settings.add(preferencesSubMenu);
    mainMenu.setPreferencesSubMenu(preferencesSubMenu);
  }
  
  @Override
  protected void addHelpMenu(JMenu helpMenu, JMenuItem helpAbout) {
      helpMenu.addSeparator();
      helpMenu.add(helpAbout);
  }
    
}
