// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl.connect.plugin;

import com.dalralix.api.plugins.ui.UIFactory;
import com.dalralix.ui.components.panel.ApiReferencedJPanel;

import javax.swing.JFrame;
import javax.swing.JMenu;

/** What the platform gives a running plugin for its own tabs and menus; the platform implements it. */
public interface IPluginUserInterface {
    /** The tab of the key in the bottom container, made on first use. */
    ApiReferencedJPanel getBottomTab(String key);
    void removeBottomTab(String key);
    ApiReferencedJPanel getMainTab(String key);
    void removeMainTab(String key);
    ApiReferencedJPanel getLeftTab(String key);
    void removeLeftTab(String key);
    /** The tabs of a running plugin, kept apart from other plugins' tabs of the same key by its service id. */
    default ApiReferencedJPanel getBottomTab(String key, int serviceId) {
        return getBottomTab(key);
    }
    default void removeBottomTab(String key, int serviceId) {
        removeBottomTab(key);
    }
    default ApiReferencedJPanel getMainTab(String key, int serviceId) {
        return getMainTab(key);
    }
    default void removeMainTab(String key, int serviceId) {
        removeMainTab(key);
    }
    default ApiReferencedJPanel getLeftTab(String key, int serviceId) {
        return getLeftTab(key);
    }
    default void removeLeftTab(String key, int serviceId) {
        removeLeftTab(key);
    }
    JFrame getMainFrame();
    JMenu addMenu(String key);
    void removeMenu(JMenu menu);
    UIFactory getUIFactory();
}
