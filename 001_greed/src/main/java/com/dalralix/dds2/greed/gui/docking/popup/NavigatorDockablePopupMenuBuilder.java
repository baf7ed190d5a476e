/*
 * Builds the popup for the navigator dockable: workspace open, save, save-as and backup items, a
 * recent-workspaces submenu, restore-default and restore-from entries, and finally undock and
 * arrange or untile. Menu actions call static MouseController methods. The recent and backup
 * entries are filled by listeners registered with the settings storage from GreedContext, which
 * rebuild them whenever the storage calls them. The backup listener inserts its entry at a fixed
 * index, so it depends on the order in which items are added below. A refresh action run before
 * each show swaps arrange and untile according to how many dockables share the tab; this menu has
 * no close items.
 */
package com.dalralix.dds2.greed.gui.docking.popup;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.MouseController;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.settings.FileListChangeListener;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.facade.IFrameworkFacade;
import com.dalralix.docking.framework.tree.IDockableTree;
import com.dalralix.ui.components.popup.CommonMenu;
import com.dalralix.ui.components.popup.CommonMenuItem;
import com.dalralix.ui.components.popup.TwoLabelMenu;
import com.dalralix.ui.components.popup.TwoLabelMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class NavigatorDockablePopupMenuBuilder extends AbstractDockablePopupMenuBuilder {

    @Override
    public JPopupMenu build(final IFrameworkFacade frameworkFacade, IComponentFacade componentFacade, IDockable dockable, final IWidget widget) {
        
        final DockablePopupMenu popupMenu = new DockablePopupMenu();
        final ClientSettingsStorage settingsStorage = (ClientSettingsStorage)GreedContext.get("settingsStorage");
        
        // {{ --- OPEN RECENT MENU ---
        
        final TwoLabelMenu openRecentMenu = new TwoLabelMenu("menu.item.open.recent");
        
        // Each call clears and rebuilds the submenu; an empty list disables it, and otherwise
        // every path becomes an item showing the file name and its parent directory.
        FileListChangeListener<String> listener = new FileListChangeListener<String>() {
            public void fileListChanged(List<String> fileList) {
                openRecentMenu.removeAll();
                if (fileList.size() == 0) {
                    openRecentMenu.setEnabled(false);
                } else {
                    openRecentMenu.setEnabled(true);
                    for (String filePath : fileList) {
                        // The final File is captured per iteration, so each item opens its own
                        // workspace file.
                        final File f = new File(filePath);
                        TwoLabelMenuItem item = new TwoLabelMenuItem(f.getName(), f.getParent());
                        item.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                MouseController.openWorkspace(f);
                            }
                        });
                        openRecentMenu.add(item);
                    }
                }
            }
        };
        settingsStorage.addRecentWorkspaceFileListChangeListener(listener); // register listener in case if settingsStorage will change menu entries
        
        // }} OPEN RECENT MENU ---
        
        final JMenuItem openWorkspaceMenuItem = new CommonMenuItem("menu.item.open.workspace");
        openWorkspaceMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MouseController.openWorkspace();
            }
        });
        final JMenuItem saveWorkspaceMenuItem = new CommonMenuItem("menu.item.save.workspace");
        saveWorkspaceMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MouseController.saveWorkspace();
            }
        });
        final JMenuItem saveAsWorkspaceMenuItem = new CommonMenuItem("menu.item.save.as.workspace");
        saveAsWorkspaceMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MouseController.saveAsWorkspace();
            }
        });
        final JMenuItem createBackupMenuItem = new CommonMenuItem("menu.item.create.backup");
        createBackupMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MouseController.createBackup();
            }
        });
        
        // {{ --- RESTORE DEFAULT MENU ---
        
        JMenu restoreDefaultMenu = new CommonMenu("menu.item.restore.default");
        String restoreJForexKey = "menu.item.restore.jforex";
        // When the white-label platform name is set and non-empty, it replaces the translation key
        // as the item's label string.
        String wLblPlatformName = (String) GreedContext.getProperty(GreedContext.WLABEL_PLATFORM_NAME_KEY);
        if (null != wLblPlatformName && !"".equals(wLblPlatformName)) {
            restoreJForexKey = wLblPlatformName;
        }
        JMenuItem openJForexWorkspaceItem = new CommonMenuItem(restoreJForexKey);
        // setAction replaces the item's text with the action name, which here is the same string
        // that was passed to the constructor.
        openJForexWorkspaceItem.setAction(new AbstractAction(restoreJForexKey) {
            @Override
            public void actionPerformed(ActionEvent e) {
                MouseController.loadDefaultJForexWorkspace();
            }
        });
        
        JMenuItem openStandardWorkspaceItem = new CommonMenuItem("menu.item.restore.standard");
        openStandardWorkspaceItem.setAction(new AbstractAction("menu.item.restore.standard") {
            @Override
            public void actionPerformed(ActionEvent e) {
                MouseController.loadDefaultStandardWorkspace();
            }
        });
        
        restoreDefaultMenu.add(openJForexWorkspaceItem);
        restoreDefaultMenu.add(openStandardWorkspaceItem);
        
        // }} RESTORE DEFAULT MENU ---
        
        // {{ --- RESTORE FROM MENU ---
        
        final ActionListener restoreFromExternalBackupActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MouseController.openWorkspaceBackup();
            }
        };

        // The item and the submenu use the same key, and the listener keeps only one of them in
        // the popup: the item when there are no backups, the submenu otherwise.
        final CommonMenuItem restoreFromBackupMenuItem = new CommonMenuItem("menu.item.restore.from");
        restoreFromBackupMenuItem.addActionListener(restoreFromExternalBackupActionListener);                 

        final CommonMenu restoreFromBackupMenu = new CommonMenu("menu.item.restore.from");

        final CommonMenuItem restoreFromExternalBackupMenuItem = new CommonMenuItem("menu.item.open.workspace");
        restoreFromExternalBackupMenuItem.addActionListener(restoreFromExternalBackupActionListener);        
        
        // The argument is ignored; the listener re-reads the backup dates from the settings
        // storage. It removes both possible entries first, so repeated calls never leave two of
        // them, and Swing's remove does nothing for a component not present.
        FileListChangeListener<Long> backupListener = new FileListChangeListener<Long>() {
            public void fileListChanged(List<Long> lastModifiedDates) {                             
                
                // removing menu      
                
                popupMenu.remove(restoreFromBackupMenuItem);
                popupMenu.remove(restoreFromBackupMenu);
                                
                // building menu       
                
                List<Long> backups = settingsStorage.getMyWorkspaceBackupFilesLastModifiedDates();
                // Index 7 is the slot right after restore-default: open recent 0, open 1, save 2,
                // save as 3, create backup 4, separator 5, restore default 6.
                if (backups.size() == 0) {                                   
                    // With no backups, a single item that opens an external backup replaces the
                    // submenu, in the same slot.
                    popupMenu.add(restoreFromBackupMenuItem, 7);
                    
                } else {
                    // Entries whose backup has no valid name are skipped; for example, three dates
                    // with one unnamed give two entries, then a separator and the external-open
                    // item.
                    restoreFromBackupMenu.removeAll();
                    for (final Long backup : backups) {
                        CommonMenuItem menuItem = new CommonMenuItem();
                        String validBackupName = settingsStorage.getValidBackupName(backup);
                        if (validBackupName == null) {
                            continue;
                        }
                        menuItem.setAction(new AbstractAction() {
                            public void actionPerformed(ActionEvent e) {
                                // Each action captures its own backup date from the loop.
                                MouseController.restoreBackup(backup);
                            }
                        });                        
                        // after the action, whose empty name would replace the text
                        menuItem.setTranslatedText(validBackupName);
                        restoreFromBackupMenu.add(menuItem);
                    }     
                    restoreFromBackupMenu.addSeparator();
                    restoreFromBackupMenu.add(restoreFromExternalBackupMenuItem);
                    popupMenu.add(restoreFromBackupMenu, 7);
                }
            }
        };
        
        // {{ --- ADDING MENU TO POPUP ---
        
        popupMenu.add(openRecentMenu);
        popupMenu.add(openWorkspaceMenuItem);
        popupMenu.add(saveWorkspaceMenuItem);
        popupMenu.add(saveAsWorkspaceMenuItem);
        popupMenu.add(createBackupMenuItem);
        popupMenu.addSeparator();
        popupMenu.add(restoreDefaultMenu);
        
        // Registered only after the seven items above are in place, so the listener's insert at
        // index 7 falls after restore-default rather than past the end.
        settingsStorage.addBackupFileListChangeListener(backupListener); // register listener in case if settingsStorage will change menu entries
        
        // }} RESTORE FROM MENU ---
        
        // }} --- ADDING MENU TO POPUP ----
        
        // {{ --- DOCKING ---
        
        popupMenu.addSeparator();
        // A backup entry at index 7 shifts these items by one, which is harmless because the
        // refresh action finds them by component index, not by position.
        popupMenu.add(buildUndockMenuItem(frameworkFacade, widget));
        final JMenuItem arrangeMenuItem = buildArrangeMenu(frameworkFacade, widget);
        final JMenuItem untileMenuItem = buildUntileMenuItem(frameworkFacade, widget, popupMenu);
        popupMenu.add(arrangeMenuItem);
        popupMenu.addRefreshAction(new RefreshAction() {
            // Records whether untile currently stands in for arrange, so repeated shows in the
            // same tab state change nothing.
            boolean wasRemoved = false;
            public void refresh() {
                UUID dockableID = widget.getUUID();
                IDockableTree tree = frameworkFacade.getTreeForDockable(dockableID);
                List<IDockable> dockables = tree.getCurrentTabDockables(tree.getDockableByUUID(dockableID));

                // Only the arrange and untile items are swapped here; the index is read before
                // removal so the replacement keeps the same slot.
                if (dockables.size() < 2) {
                    if (!wasRemoved) {
                        int index = popupMenu.getComponentIndex(arrangeMenuItem);
                        popupMenu.remove(arrangeMenuItem);
                        popupMenu.add(untileMenuItem, index);
                        wasRemoved = true;
                    }
                } else if (wasRemoved) {
                    int index = popupMenu.getComponentIndex(untileMenuItem);
                    popupMenu.remove(untileMenuItem);
                    popupMenu.add(arrangeMenuItem, index);
                    wasRemoved = false;
                }
            }
        });        
        
        // }} DOCKING ---
        
        return popupMenu;
    }
}
