/*
 * Lets plugins obtain and remove panels in the bottom, main and left containers of the client
 * window and add their own entries to the main menu. Each request is named by a key plus a service
 * id, turned into a panel id kept in a concurrent map. Get methods look up the container's widget
 * for that id and, when no plugin widget is there yet, build one synchronously on the AWT thread.
 * Remove methods forget the id before closing the widget, and a menu is removed only if this
 * object created it. The tab and menu methods are synchronized on the instance, so such changes
 * happen one at a time.
 */
package com.dalralix.dds2.greed.agent;

import com.dalralix.api.impl.connect.plugin.IPluginUserInterface;
import com.dalralix.api.plugins.ui.UIFactory;
import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.chart.BottomContainerController;
import com.dalralix.dds2.greed.gui.component.chart.holders.IChartTabsAndFramesController;
import com.dalralix.dds2.greed.gui.component.menu.BaseMainMenu;
import com.dalralix.dds2.greed.gui.component.plugin.UIFactoryImpl;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.component.widget.plugin.PluginWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.docking.left.LeftContainerController;
import com.dalralix.ui.components.panel.ApiReferencedJPanel;
import com.dalralix.ui.components.popup.CommonMenu;
import com.dalralix.ui.l10n.components.JLocalizableMenu;
import com.dalralix.util.AWTThreadExecutor;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;
import javax.swing.JMenu;

public class PluginUserInterface implements IPluginUserInterface {

	private final IChartTabsAndFramesController chartTabsAndFramesController;
	private final BottomContainerController bottomContainerController;
	private final LeftContainerController leftContainerController;
	private final BaseMainMenu mainMenu;
	/**
	 * Maps "serviceId:key" strings to panel ids; an entry lives from its first lookup or
	 * reserveIdPair until the matching remove call. Example: key "News" with no service id is
	 * stored as "-1:News".
	 */
	private final Map<String, Integer> ids;
	/**
	 * Menus created by addMenu; removeMenu ignores any menu not in this set.
	 */
	private final Set<JMenu> customMenus;

	public PluginUserInterface(final IChartTabsAndFramesController chartTabsController,
							   final BottomContainerController bottomContainerController,
							   final LeftContainerController leftContainerController,
							   final BaseMainMenu mainMenu){
		ids = new ConcurrentHashMap<String, Integer>();
		customMenus = new HashSet<>();
		this.chartTabsAndFramesController = chartTabsController;
		this.bottomContainerController = bottomContainerController;
		this.leftContainerController = leftContainerController;
		this.mainMenu = mainMenu;
		// Registers itself in GreedContext as the plugin user interface during construction.
		GreedContext.put(GreedContext.PLUGIN_USER_INTERFACE, this);
	}

	/**
	 * The overloads without a service id pass -1, so their keys are stored under the "-1:" prefix.
	 */
	@Override public synchronized ApiReferencedJPanel getBottomTab(String key) {
		return getBottomTab(key, -1);
	}

	/**
	 * Create panel and add it to container at the bottom 
	 */
	public synchronized ApiReferencedJPanel getBottomTab(String key, int serviceId) {
		// The panel id is not tied to the container: the same key and service id yield one id
		// whether asked for as a bottom, main or left tab.
		final int panelId = convertKeyToId(key, serviceId);
		IWidget widget = bottomContainerController.getPanelByPanelId(panelId);
		// Reuses the plugin widget already under that id; if there is none, or the id holds
		// another widget type, a new PluginWidget is built under the same id.
		if(widget == null || !(widget instanceof PluginWidget)){
			// Creation and insertion run on the AWT thread through executeAndWait inside a
			// privileged block, and the caller blocks, still holding this object's lock, until the
			// widget comes back.
			widget = (IWidget) AccessController.doPrivileged(new PrivilegedAction<Object>() {
				@Override public Object run() {
					return AWTThreadExecutor.executeAndWait(() -> {
									IWidget res = createPluginWidget(panelId, key, ContainerType.BOTTOM, serviceId);
									bottomContainerController.addWidget(res);
									return res;
								}				
					);
				}
			});
		}
		
		return ((PluginWidget) widget).getPluginPanel();
	}

	public synchronized void removeBottomTab(String key) {
		removeBottomTab(key, -1);
	}

	/**
	 * Remove panel from container at the bottom
	 */
	public synchronized void removeBottomTab(String key, int serviceId) {
		// The mapping is dropped first, so a later get for this key draws a fresh id from
		// IdManager; an unknown key returns without touching the container.
		Integer panelId = removeKeyMapping(key, serviceId);
		if (panelId == null) {
			return;
		}
		AccessController.doPrivileged(new PrivilegedAction<Void>() {
			@Override public Void run() {
				// Closing runs on the AWT thread and the caller waits for it to finish.
				AWTThreadExecutor.executeAndWait(() -> bottomContainerController.closeWidget(panelId));
				return null;
			}
		});
	}

	@Override public synchronized ApiReferencedJPanel getMainTab(String key) {
		return getMainTab(key, -1);
	}

	/**
	 * Create panel and add it to container at main container
	 */
	public synchronized ApiReferencedJPanel getMainTab(String key, int serviceId) {
		// Same flow as getBottomTab, against the chart tabs and frames controller with container
		// type TOP.
		final int panelId = convertKeyToId(key, serviceId);
		IWidget widget = chartTabsAndFramesController.getPanelByPanelId(panelId);
		if(widget == null || !(widget instanceof PluginWidget)){
			widget = (IWidget) AccessController.doPrivileged(new PrivilegedAction<Object>() {
				@Override public Object run() {
					return AWTThreadExecutor.executeAndWait(() -> {
									IWidget res = createPluginWidget(panelId, key, ContainerType.TOP, serviceId);
									chartTabsAndFramesController.addWidget(res);
									return res;
								}				
					);
				}
			});
		}
		
		return ((PluginWidget) widget).getPluginPanel();
	}

	public synchronized void removeMainTab(String key) {
		removeMainTab(key, -1);
	}

	/**
	 * Remove panel from container at main container
	 */
	public synchronized void removeMainTab(String key, int serviceId) {
		// Since the mapping ignores the container, this also forgets the id that a bottom or left
		// tab with the same key and service id would use.
		Integer panelId = removeKeyMapping(key, serviceId);
		if (panelId == null) {
			return;
		}

		AccessController.doPrivileged(new PrivilegedAction<Void>() {
			@Override public Void run() {
				AWTThreadExecutor.executeAndWait(() -> chartTabsAndFramesController.closeWidget(panelId));
				return null;
			}
		});
	}

	@Override public synchronized ApiReferencedJPanel getLeftTab(String key) {
		return getLeftTab(key, -1);
	}

	/**
	 * Create panel and add it to container at the left
	 */
	public synchronized ApiReferencedJPanel getLeftTab(String key, int serviceId) {
		// Same flow as getBottomTab, against the left container controller with container type
		// LEFT.
		final int panelId = convertKeyToId(key, serviceId);
		IWidget widget = leftContainerController.getPanelByPanelId(panelId);
		if(widget == null || !(widget instanceof PluginWidget)){
			widget = (IWidget) AccessController.doPrivileged(new PrivilegedAction<Object>() {
				@Override public Object run() {
					return AWTThreadExecutor.executeAndWait(() -> {
									IWidget res = createPluginWidget(panelId, key, ContainerType.LEFT, serviceId);
									leftContainerController.addWidget(res);
									return res;
								}				
					);
				}
			});
		}
		
		return ((PluginWidget) widget).getPluginPanel();
	}
	
	public synchronized void removeLeftTab(String key) {
		removeLeftTab(key, -1);
	}

	/**
	 * Remove panel from container at the left
	 */
	public synchronized void removeLeftTab(String key, int serviceId) {
		Integer panelId = removeKeyMapping(key, serviceId);
		if (panelId == null) {
			return;
		}
		AccessController.doPrivileged(new PrivilegedAction<Void>() {
			@Override public Void run() {
				AWTThreadExecutor.executeAndWait(() -> leftContainerController.closeWidget(panelId));
				return null;
			}
		});
	}
	
	/**
	 * Casts the client GUI object stored in GreedContext to a JFrame.
	 */
	public JFrame getMainFrame() {
		return (JFrame) GreedContext.get(GreedContext.CLIENT_GUI);
	}

	/**
	 * computeIfAbsent takes a new id from IdManager only for an unseen key and returns the stored
	 * id on every later call.
	 */
	private int convertKeyToId(String key, int serviceId) {
		return ids.computeIfAbsent(serviceId + ":" + key, k -> IdManager.getInstance().getNextId()).intValue();
	}

	/**
	 * Binds a key to a caller-chosen panel id ahead of time so later get calls reuse it, and
	 * throws IllegalStateException if the key already has an id; the map's putIfAbsent makes the
	 * check and insert one step.
	 */
	public void reserveIdPair(String key, int serviceId, int panelId) {
		if (ids.putIfAbsent(serviceId + ":" + key, panelId) != null) {
			throw new IllegalStateException("Already contains key [" + key + "] for service id [" + serviceId + "]");
		}
	}

	/**
	 * Returns the removed id, or null when the key had no mapping.
	 */
	private Integer removeKeyMapping(String key, int serviceId) {
		return ids.remove(serviceId + ":" + key);
	}
	
	/**
	 * The key becomes the widget title, and the widget keeps the service id it was requested with.
	 */
	private IWidget createPluginWidget(Integer id, String title, ContainerType containerType, int serviceId) {
        ApiReferencedJPanel panel = new ApiReferencedJPanel();
        panel.setOpaque(false); // transparent background
        IWidget widget = new PluginWidget(id, panel, containerType, serviceId);
        widget.setTitle(title);
		return widget;
	}
	
	public synchronized JMenu addMenu(String key) {
		// The key is given as translatable text for the label; the menu is recorded before it goes
		// to the main menu, and whatever addCustomMenu returns is handed back.
		JLocalizableMenu menu = new CommonMenu();
		menu.setTranslatedText(key);
		customMenus.add(menu);
		return mainMenu.addCustomMenu(menu);
	}

	/**
	 * Remove custom menu from the main menu
	 */
	public synchronized void removeMenu(JMenu menu) {
		// A menu not created through addMenu is left in the main menu untouched.
		if (!customMenus.contains(menu)) {
			return;
		}
		customMenus.remove(menu);
		mainMenu.removeCustomMenu(menu);
	}
	
	/**
	 * Plugins get the factory from UIFactoryImpl.getInstance rather than one owned by this object.
	 */
	public UIFactory getUIFactory() {
		return UIFactoryImpl.getInstance();
	}
}
