/*
 * Menu bar base that keeps references to the panel, help, preference and connection items handed
 * to it through setters, and lets subclasses decide how custom menus are added. After followPanels
 * is called, widget creation and disposal events tick or untick the matching panel item. The check
 * mark is tied to each panel's open state rather than to clicks on the item. Each item field stays
 * null until its setter runs, so the getters return null before that.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.component.widget.alerter.AlerterWidget;
import com.dalralix.dds2.greed.gui.component.widget.calendar.CalendarWidget;
import com.dalralix.dds2.greed.gui.component.widget.news.NewsWidget;
import com.dalralix.dds2.greed.gui.component.widget.strategies.StrategiesWidget;
import com.dalralix.dds2.greed.service.handler.widget.IWidgetEventManager;
import com.dalralix.dds2.greed.service.handler.widget.WidgetEventAdapter;

import java.awt.ComponentOrientation;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Class holds main menu and its items references.
 */
public abstract class BaseMainMenu extends JMenuBar {
    
    private static final String ID_JM_MAINMENU = "ID_JM_MAINMENU";
    
    private JMenu helpMenu;
    private JMenu preferencesSubMenu;

    private JMenuItem alerterMenuItem;
    private JMenuItem newsMenuItem;
    
    private JMenuItem calendarMenuItem;
    private JMenuItem strategiesMenuItem;
    private JMenuItem historicalDataManagerMenuItem;
    private JMenuItem remoteStorageMenuItem;
    private JMenuItem reconnectMenuItem;
    private JMenuItem releaseNotesMenuItem;
    private JMenuItem whatsNewMenuItem;
    protected JMenuItem helpAbout;
    protected JMenuItem generalPreferencesMenuItem;

    public BaseMainMenu() {
        super();
        // Takes the orientation from the default locale, so in a right-to-left locale the menus
        // are laid out from the right.
        setComponentOrientation(ComponentOrientation.getOrientation(JComponent.getDefaultLocale()));
        setName(ID_JM_MAINMENU);
    }
 
    /** From now on the items of the panels are ticked while their panels are open, however they open or close. */
    public void followPanels(IWidgetEventManager widgetEventManager) {
        // The listener reads the item fields only when an event arrives, so items set after this
        // call are still ticked. Each call adds another listener.
        widgetEventManager.addWidgetEventListener(new WidgetEventAdapter() {
            @Override
            public void onWidgetCreated(IWidget widget) {
                tickPanelItem(widget, true);
            }

            @Override
            public void onWidgetDisposed(IWidget widget) {
                tickPanelItem(widget, false);
            }
        });
    }

    /**
     * Picks the item by widget type, testing Strategies, Alerter, News and Calendar in that order,
     * so the first match wins. For example, disposing an AlerterWidget unticks alerterMenuItem.
     * Other widget types, or an item whose setter was never called, leave item null and nothing
     * changes.
     */
    private void tickPanelItem(IWidget widget, boolean open) {
        JMenuItem item = widget instanceof StrategiesWidget ? strategiesMenuItem : widget instanceof AlerterWidget ? alerterMenuItem
                : widget instanceof NewsWidget ? newsMenuItem : widget instanceof CalendarWidget ? calendarMenuItem : null;
        if (item != null) {
            item.setSelected(open);
        }
    }

    public void setStatusComponents(BaseTopStatusComponents topStatusComponents) {}

    public void removeCustomMenu(JMenu newMenu) {
        // remove alone does not redraw the bar, so repaint makes the dropped menu vanish from the
        // screen.
        this.remove(newMenu);
        repaint();
    }

    public abstract JMenu addCustomMenu(JMenu newMenu);

    /**
     * Swing's own JMenuBar help-menu methods throw instead of working. This one only stores the
     * menu and does not add it to the bar.
     */
    @Override
    public void setHelpMenu(JMenu helpMenu) {
        this.helpMenu = helpMenu;
    }

    @Override
    public JMenu getHelpMenu() {
        return this.helpMenu;
    }

    public void setPreferencesSubMenu(JMenu preferencesSubMenu) {
        this.preferencesSubMenu = preferencesSubMenu;
    }

    public JMenu getPreferencesSubMenu() {
        return preferencesSubMenu;
    }
    
    public void setGeneralPreferencesMenuItem(JMenuItem general) {
        this.generalPreferencesMenuItem = general;
    }

    /**
     * Returning true stops revalidation at this bar, so changes to the menus do not revalidate the
     * window's other components.
     */
    @Override
    public boolean isValidateRoot() {
        return true;
    }

    public JMenuItem getReconnectMenuItem() {
        return reconnectMenuItem;
    }

    public void setCalendarMenuItem(JMenuItem calendarMenuItem) {
        this.calendarMenuItem = calendarMenuItem;
    }

    public JMenuItem getCalendarMenuItem() {
        return calendarMenuItem;
    }

    public void setNewsMenuItem(JMenuItem newsMenuItem) {
        this.newsMenuItem = newsMenuItem;
    }

    public JMenuItem getNewsMenuItem() {
        return newsMenuItem;
    }

    public void setAlerterMenuItem(JMenuItem alerterMenuItem) {
        this.alerterMenuItem = alerterMenuItem;
    }

    public JMenuItem getAlerterMenuItem() {
        return alerterMenuItem;
    }
    
    public JMenuItem getStrategiesMenuItem() {
    	return strategiesMenuItem;
    }

    public void setStrategiesMenuItem(JMenuItem strategiesMenuItem) {
    	this.strategiesMenuItem = strategiesMenuItem;
    }

    public void setHistoricalDataManagerMenuItem(JMenuItem historicalDataManagerMenuItem) {
       this.historicalDataManagerMenuItem = historicalDataManagerMenuItem;
    }
 
    public JMenuItem getHistoricalDataManagerMenuItem() {
       return this.historicalDataManagerMenuItem;
    }
    public void setRemoteStorageMenuItem(JMenuItem remoteStorageMenuItem) {
        this.remoteStorageMenuItem = remoteStorageMenuItem;
     }
  
     public JMenuItem getRemoteStorageMenuItem() {
        return this.remoteStorageMenuItem;
     }

    public void setReconnectMenuItem(JMenuItem reconnectMenuItem) {
        this.reconnectMenuItem = reconnectMenuItem;
    }

    
    public void setHelpAbout(JMenuItem helpAbout) {
        this.helpAbout = helpAbout;
    }
    
    public JMenuItem getReleaseNotesMenuItem() {
        return releaseNotesMenuItem;
    }
    
    public void setReleaseNotesMenuItem(JMenuItem releaseNotesMenuItem) {
        this.releaseNotesMenuItem = releaseNotesMenuItem;
    }
    
    
    public JMenuItem getWhatsNewMenuItem() {
        return whatsNewMenuItem;
    }
    
    public void setWhatsNewMenuItem(JMenuItem whatsNewMenuItem) {
        this.whatsNewMenuItem = whatsNewMenuItem;
    }
}
