/*
 * Shows a scrollable popup with one menu item per JFTimeZone value and keeps it tied to the
 * platform time zone manager. build fills a vertical panel inside a scroll pane, puts the items in
 * one ButtonGroup so only one can be selected, and preselects the platform zone. applyZoomMode
 * sizes the popup to fifteen item rows scaled by the current zoom ratio. show arms the selected
 * item and scrolls it into view. As a registered listener, updateTimeZone asks every item to
 * refresh its time.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.api.JFTimeZone;
import com.dalralix.dds2.greed.util.ITimeZoneListener;
import com.dalralix.dds2.greed.util.PlatformTimeZoneManager;
import com.dalralix.service.IAppearanceThemeManager;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.popup.CommonPopup;
import com.dalralix.ui.components.popup.JPopupPanelAdapter;
import com.dalralix.ui.components.scrollbar.CommonScrollPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sun.swing.MenuItemLayoutHelper;

public class JFTimeZonePopup extends CommonPopup implements ITimeZoneListener{

  /**
   * Panel holding the menu items in a single column; it is the viewport content of the scroll
   * pane, so scrolling moves over it.
   */
  protected JPopupPanelAdapter timeLabelPopupPanel = new JPopupPanelAdapter();
  
  /**
   * One entry per JFTimeZone value in enum order, filled in build; show, updateTimeZone and the
   * arming listeners all iterate it.
   */
  private JFTimeZoneMenuItem[] items;
  
  public JFTimeZonePopup() {
    super();
    // build runs before registering with the manager, so items is already filled when
    // updateTimeZone is first called.
    build();
    PlatformTimeZoneManager.add(this);
  }
  
  protected void build() {
    timeLabelPopupPanel.setLayout(new BoxLayout(timeLabelPopupPanel, BoxLayout.Y_AXIS));
    timeLabelPopupPanel.setOpaque(false);
    
    final CommonScrollPane pane = new CommonScrollPane(timeLabelPopupPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    pane.setOpaque(false);
    add(pane);

    JFTimeZone[] values = JFTimeZone.values();

    ButtonGroup bg = new ButtonGroup();
    
    items = new JFTimeZoneMenuItem[values.length];
    // Read once here; the item whose zone is identical to this value starts selected, and if none
    // matches, no item is selected.
    JFTimeZone platformTimeZone = PlatformTimeZoneManager.getTimeZone();

    for (int i = 0; i < values.length; i++) {
      final JFTimeZone jfTimeZone = values[i];
      final JFTimeZoneMenuItem menuItem = new JFTimeZoneMenuItem(jfTimeZone);
      if (platformTimeZone == jfTimeZone) {
        menuItem.setSelected(true);
      }
      bg.add(menuItem);
      timeLabelPopupPanel.add(menuItem);
      items[i] = menuItem;
      
      // only one item may be armed at a time
      menuItem.getModel().addChangeListener(new ChangeListener() {
        
        @Override
        public void stateChanged(ChangeEvent e) {
          // Fires on every model change, but only an item becoming armed disarms the others; an
          // item losing its armed state changes nothing.
          if (menuItem.isArmed()) {
            for (JFTimeZoneMenuItem item : items) {
              if (item != menuItem) {
                item.setArmed(false);
              }
            }
          }
        }
      });
    }
    
    applyZoomMode();
  }
  
  @Override
  public void applyZoomMode() {
    IAppearanceThemeManager appearanceThemeManager = UICoreServiceProvider.getAppearanceThemeManager();
    super.setPreferredSize(null);
    super.setMinimumSize(null);
    super.setMaximumSize(null);
    int defaultItemHeight = 26;
    // Example: at ratio 1.5, one row is (int)(26 * 1.5) = 39 pixels and the height is 39 * 15 =
    // 585; the row height is cast to int before multiplying by 15.
    float ratio = appearanceThemeManager.getCurrentZoomMode().getRatio();
    // room for 15 items
    int height = ((int) (defaultItemHeight * ratio)) * 15;
    timeLabelPopupPanel.invalidate();
    // The earlier sizes are cleared and the cached menu-item layout client properties are dropped
    // from the panel, so getPreferredSize measures the items again rather than returning the old
    // fixed size.
    MenuItemLayoutHelper.clearUsedClientProperties(timeLabelPopupPanel);
    int width = getPreferredSize().width;
    setAllSizes(new Dimension(width, height));
    boolean isVisiable = isVisible();
    // An open popup is hidden and shown again so that it appears at the new size.
    if (isVisiable) {
      setVisible(false);
      setVisible(true);
    }
    
  }
  
  @Override
  public void show(Component invoker, int x, int y) {
    super.show(invoker, x, y);
    // If no item is selected, this empty rectangle at the origin makes the list scroll to the top.
    Rectangle rect = new Rectangle(0, 0, 0, 0);
    for (JFTimeZoneMenuItem item : items) {
      if (item.isSelected()) {
        rect = item.getBounds();
        item.setArmed(true);
        break;
      }
    }
    ((JPopupPanelAdapter) timeLabelPopupPanel).scrollRectToVisible(rect);
  }
  
  public void updateTimeZone(JFTimeZone newTimeZone) {
    for (JFTimeZoneMenuItem item : items) {
      item.updateTime();
    }
  }
  
}
