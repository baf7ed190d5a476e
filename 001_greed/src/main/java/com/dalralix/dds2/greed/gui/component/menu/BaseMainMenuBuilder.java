/*
 * Builds the Swing main menu bar of the trading client, leaving the concrete menu, the item
 * factories and the placement of preferences and help to subclasses. buildMenuBar gets the
 * BaseMainMenu from createMainMenu and loads the shared properties field from GreedContext. It
 * then builds every top-level menu and adds each one to the bar under platform, label and session
 * checks. Builders hand selected items to the BaseMainMenu through its setters, and most clicks
 * either publish events on GreedContext, call MouseController, or ask the layout manager taken
 * from the context to add or close a panel. Listeners on ClientSettingsStorage rebuild the File
 * menu's recent-workspace and backup entries whenever the stored lists change, and theme, zoom and
 * language choices are also written back to the login dialog settings.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.api.impl.connect.PlatformSessionClientBean;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.ApplicationCloseEvent;
import com.dalralix.dds2.greed.actions.ApplicationLogOutEvent;
import com.dalralix.dds2.greed.actions.ReloginAction;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.MouseController;
import com.dalralix.dds2.greed.gui.component.detached.CurrencyExposureFrame;
import com.dalralix.dds2.greed.gui.component.dowjones.calendar.CalendarFrame;
import com.dalralix.dds2.greed.gui.component.dowjones.news.NewsFrame;
import com.dalralix.dds2.greed.gui.component.hdm.HistoricalDataManager;
import com.dalralix.dds2.greed.gui.component.moverview.MarketOverviewFrame;
import com.dalralix.dds2.greed.gui.component.settings.SettingsTabbedFrame;
import com.dalralix.dds2.greed.gui.component.tree.actions.TreeActionType;
import com.dalralix.dds2.greed.gui.component.tree.listeners.ChartsMenuListener;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.settings.FileListChangeListener;
import com.dalralix.dds2.greed.gui.util.VersionChecker;
import com.dalralix.dds2.greed.service.handler.conditional.IConditionalOrderWidgetStateController;
import com.dalralix.dds2.greed.service.wiki.IWikiDocumentsService;
import com.dalralix.dds2.greed.util.ChatURLCreator;
import com.dalralix.dds2.greed.util.CollectionUtils;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds2.greed.util.UISettingsConverter;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.Language;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.PlatformThemeValue;
import com.dalralix.login.controller.PlatformZoomValue;
import com.dalralix.service.IAppearanceThemeManager;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.popup.CommonMenu;
import com.dalralix.ui.components.popup.CommonMenuItem;
import com.dalralix.ui.components.popup.TwoLabelMenu;
import com.dalralix.ui.components.popup.TwoLabelMenuItem;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.JLocalizableFileChooser;
import com.dalralix.ui.l10n.components.JLocalizableMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every call to buildMenuBar creates fresh components and adds two more listeners to
 * ClientSettingsStorage, one for recent workspaces and one for backups. The properties field is
 * the only instance state, and it is overwritten on each build.
 */
public abstract class BaseMainMenuBuilder implements IMainMenuBuilder {

    /**
     * Used only on the language, theme and zoom persistence paths, which log any failure and carry
     * on.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseMainMenuBuilder.class);

    /**
     * Set as the File menu's component name through setName in its initializer.
     */
    private static final String ID_JM_FILE = "ID_JM_FILE";
    /**
     * Marker in the report ordering list. In addReportsMenuItems an entry equal to it becomes a
     * menu separator rather than an item.
     */
    private static final String SEPARATOR = "separator";
    /**
     * These two report keys are offered in the Services menu by buildServicesMenu and skipped when
     * addReportsMenuItems renders the Reports menu, so neither appears in both.
     */
    private static final String SMS_NOTIF_KEY = "sms_notificator";
    private static final String SIGNAL_SERVER_KEY = "signal_server_consumer";

    /**
     * Assigned at the start of buildMenuBar from the context's "properties" entry.
     * buildServicesMenu and addReportsMenuItems read its "reports" value, so both depend on
     * buildMenuBar having set it first.
     */
    private Properties properties;

    @Override
	public BaseMainMenu buildMenuBar() {

        // Created before anything else because all builders but buildServicesMenu take this
        // instance, and several store their items on it through its setters.
        BaseMainMenu mainMenu = createMainMenu();

        // Must be assigned before the builders run: buildServicesMenu reads it directly and
        // buildReportsMenu reads it through addReportsMenuItems. The cast requires the context
        // entry to be a Properties.
        properties = (Properties) GreedContext.get("properties");
        // Every menu is built before any is added, so the add calls below alone decide the order
        // on the bar: File, Reports, Charts if present, News, Services if present, View, Settings,
        // Help.
        JMenu fileMenu = buildFileMenu(mainMenu);
        JMenu reportsMenu = buildReportsMenu(mainMenu);
        JMenu calendarsMenu = buildNewsCalendarsMenu(mainMenu);
        JMenu servicesMenu = buildServicesMenu();
        JMenu settingsMenu = buildSettingsMenu(mainMenu);
        JMenu chartsMenu = buildChartsMenu(mainMenu);
        JMenu viewMenu = buildViewMenu(mainMenu);
        JMenu helpMenu = buildHelpMenu(mainMenu);

        mainMenu.add(fileMenu);
        mainMenu.add(reportsMenu);
        // The Charts menu appears only when strategies are not allowed. With strategies allowed it
        // is built but never added.
        if (!CommonContext.isStrategyAllowed()) {
            mainMenu.add(chartsMenu);
        }
        mainMenu.add(calendarsMenu);
        // Services is added only if its popup received at least one item. That depends on the
        // label flags, the reports property and the platform checks in buildServicesMenu.
        if (servicesMenu.getPopupMenu().getComponentCount() > 0) {
            mainMenu.add(servicesMenu);
        }
        mainMenu.add(viewMenu);
        mainMenu.add(settingsMenu);
        mainMenu.add(helpMenu);

        // Read-only and strategy-contest sessions disable the Services menu, even when it was not
        // added, and the Preferences submenu taken from mainMenu.
        if (GreedContext.isReadOnly() || GreedContext.isStrategyContest()) {
            servicesMenu.setEnabled(false);
            mainMenu.getPreferencesSubMenu().setEnabled(false);

            // News and calendar items are disabled only when strategies are allowed. In that mode
            // they toggle docked panels through the layout manager, while in the other mode they
            // open separate frames.
            if (CommonContext.isStrategyAllowed()) {
                mainMenu.getNewsMenuItem().setEnabled(false);
                mainMenu.getCalendarMenuItem().setEnabled(false);
            }
        }

        return mainMenu;
    }

    /**
     * Builds the File menu: a Workspace submenu, reconnect, logout and exit. The recent-workspace
     * and restore-from-backup entries are not filled directly. Listeners registered on
     * ClientSettingsStorage fill them and rebuild them each time the storage reports a changed
     * list.
     */
    private JMenu buildFileMenu(final BaseMainMenu mainMenu) {
        // Fetched once for the two listener registrations. The backup listener fetches the storage
        // from the context again on each of its calls.
        final ClientSettingsStorage settingsStorage = (ClientSettingsStorage) GreedContext.get("settingsStorage");

        JMenuItem reconnectMenuItem = new CommonMenuItem("menu.item.reconnect");
        reconnectMenuItem.setName("menu.item.reconnect");

        // The action uses the same key as the item. The click only publishes a ReloginAction whose
        // source is this action, and the reconnect itself is left to whoever handles that event.
        reconnectMenuItem.setAction(new AbstractAction("menu.item.reconnect") {
            @Override
            public void actionPerformed(ActionEvent e) {
                ReloginAction reloginAction = new ReloginAction(this);
                GreedContext.publishEvent(reloginAction);
            }
        });

        mainMenu.setReconnectMenuItem(reconnectMenuItem);

        final CommonMenu workspaceActions = new CommonMenu("menu.item.workspace");
        
        // Filled only by the listener below. Until the storage calls it, the submenu has no items.
        final TwoLabelMenu openRecentMenu = new TwoLabelMenu("menu.item.open.recent");
        FileListChangeListener listener = new FileListChangeListener<String>() {
            @Override
            public void fileListChanged(List<String> list) {
                // The submenu is rebuilt from scratch on every change: old items are removed, then
                // one item per path is added in list order. An empty list leaves it disabled and
                // empty.
                openRecentMenu.removeAll();
                if (list.size() == 0) {
                    openRecentMenu.setEnabled(false);
                } else {
                    openRecentMenu.setEnabled(true);
                    
                    for (String filename : list) {
                        // Each item captures its own File, so a click opens the path it was built
                        // from, not the last one in the loop. For "dir/sub/ws.xml" the item shows
                        // "ws.xml" with "dir/sub" as its second label. getParent gives null for a
                        // path with no directory part.
                        final File f = new File(filename);
                        TwoLabelMenuItem item = new TwoLabelMenuItem(f.getName(), f.getParent());
                        item.addActionListener(new ActionListener() {

                            @Override
                            public void actionPerformed(ActionEvent e) {
                                MouseController.openWorkspace(f);
                            }
                        });
                        openRecentMenu.add(item);
                    }
                }
            }
        };
        settingsStorage.addRecentWorkspaceFileListChangeListener(listener);
        
        
        // This item and the save, save-as and backup items below delegate directly to static
        // MouseController methods and hold no state of their own.
        JMenuItem openWorkspaceItem = new CommonMenuItem("menu.item.open.workspace");
        openWorkspaceItem.setAction(new AbstractAction("menu.item.open.workspace") {
            @Override
            public void actionPerformed(ActionEvent e) {
                MouseController.openWorkspace();
            }
        });

        JMenuItem saveWorkspaceItem = new CommonMenuItem("menu.item.save.workspace");
        saveWorkspaceItem.setAction(new AbstractAction("menu.item.save.workspace") {
            @Override
            public void actionPerformed(ActionEvent e) {
                MouseController.saveWorkspace();
            }
        });

        JMenuItem saveAsWorkspaceItem = new CommonMenuItem("menu.item.save.as.workspace");
        saveAsWorkspaceItem.setAction(new AbstractAction("menu.item.save.as.workspace") {
            @Override
            public void actionPerformed(ActionEvent e) {
                MouseController.saveAsWorkspace();
            }
        });
        JMenuItem createBackupMenuItem = new CommonMenuItem("menu.item.create.backup");
        createBackupMenuItem.setAction(new AbstractAction("menu.item.create.backup") {
            @Override
            public void actionPerformed(ActionEvent e) {
                MouseController.createBackup();
            }
        });

        // Submenu with exactly two entries, the platform default workspace and the standard
        // workspace, each loaded through MouseController.
        JMenu restoreDefaultMenu = new CommonMenu("menu.item.restore.default");

        // A non-null, non-empty white-label platform name from the context replaces the default
        // key, both as the item's text key and as the action's name. A null or empty value keeps
        // the default key.
        String restoreJForexKey = "menu.item.restore.jforex";
        String wLblPlatformName = (String) GreedContext.getProperty(GreedContext.WLABEL_PLATFORM_NAME_KEY);
        if (null != wLblPlatformName && !"".equals(wLblPlatformName)) {
            restoreJForexKey = wLblPlatformName;
        }

        JMenuItem openJForexWorkspaceItem = new CommonMenuItem(restoreJForexKey);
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

        // Shared by two items so both open an external backup through
        // MouseController.openWorkspaceBackup: the plain item shown when there are no backups, and
        // the last item of the backups submenu.
        ActionListener restoreFromExternalBackupActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MouseController.openWorkspaceBackup();
            }
        };

        // Shown directly in Workspace while no backups exist. The backup listener swaps it with
        // the submenu below as the backup list changes.
        final CommonMenuItem restoreFromBackupMenuItem = new CommonMenuItem("menu.item.restore.from");
        restoreFromBackupMenuItem.addActionListener(restoreFromExternalBackupActionListener);
        
        // Carries the same text key as the plain item. Only one of the two is in workspaceActions
        // at any time, and the backup listener chooses which.
        final CommonMenu restoreFromBackupMenu = new CommonMenu("menu.item.restore.from");

        // Placed after a separator at the bottom of the backups submenu, so an external backup can
        // still be opened once dated backups exist.
        final CommonMenuItem restoreFromExternalBackupMenuItem = new CommonMenuItem("menu.item.open.workspace");
        restoreFromExternalBackupMenuItem.addActionListener(restoreFromExternalBackupActionListener);
        
        
        
        // Ignores its list argument and reads the backup dates from storage again. It first
        // removes both restore forms, so repeated calls never leave two entries. With no backups
        // it adds the plain item; otherwise it rebuilds the submenu with one item per backup, then
        // a separator and the external-open item.
        FileListChangeListener listener1 = new FileListChangeListener<Long>() {
            @Override
            public void fileListChanged(List<Long> list) {
                ClientSettingsStorage settingsStorage = (ClientSettingsStorage) GreedContext.get("settingsStorage");
                workspaceActions.remove(restoreFromBackupMenuItem);
                workspaceActions.remove(restoreFromBackupMenu);
                List<Long> backups = settingsStorage.getMyWorkspaceBackupFilesLastModifiedDates();
                // Example: dates t1 and t2 where t2 has no valid name give a submenu of t1's item,
                // a separator and the external-open item.
                if (backups.size() == 0) {
                    workspaceActions.add(restoreFromBackupMenuItem);
                } else {
                    restoreFromBackupMenu.removeAll();
                    // Each item captures its own backup date and passes it to
                    // MouseController.restoreBackup when clicked.
                    for (final Long backup : backups) {
                        CommonMenuItem menuItem = new CommonMenuItem();
                        String validBackupName = settingsStorage.getValidBackupName(backup);
                        // A date without a valid backup name gets no item. If every date is
                        // skipped, the submenu still shows the separator and the external-open
                        // item.
                        if (validBackupName == null) {
                            continue;
                        }
                        menuItem.setAction(new AbstractAction() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                MouseController.restoreBackup(backup);
                            }
                        });
                        // after the action, whose empty name would replace the text
                        menuItem.setTranslatedText(validBackupName);
                        restoreFromBackupMenu.add(menuItem);
                    }
                    restoreFromBackupMenu.addSeparator();
                    restoreFromBackupMenu.add(restoreFromExternalBackupMenuItem);
                    // Appended at the end of workspaceActions, after the Restore default submenu,
                    // because the listener is only registered once those fixed entries are in
                    // place.
                    workspaceActions.add(restoreFromBackupMenu);
                }
            }
        };
        JMenuItem logout = new CommonMenuItem("menu.item.logout");
        logout.setAction(new AbstractAction("menu.item.logout") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The clicked item disables itself before the logout event is published, so a
                // second click cannot publish another event. This code never enables it again.
                Object source = e.getSource();
                if (source instanceof JMenuItem) {
                    JMenuItem jMenuItem = (JMenuItem) source;
                    jMenuItem.setEnabled(false);
                }
                GreedContext.publishEvent(new ApplicationLogOutEvent());
            }
        });

        JMenuItem itemExit = new CommonMenuItem("menu.item.exit");
        itemExit.setAction(new AbstractAction("menu.item.exit") {

            @Override
            public void actionPerformed(ActionEvent e) {
                // confirmExit decides whether anything happens. A declined confirmation publishes
                // nothing and leaves the application running.
                if (ApplicationCloseEvent.confirmExit()) {
                    GreedContext.publishEvent(new ApplicationCloseEvent());
                }
            }
        });

        // Fixed part of the Workspace submenu. The restore-from entry is appended later by the
        // backup listener.
        workspaceActions.add(openRecentMenu);
        workspaceActions.add(openWorkspaceItem);
        workspaceActions.add(saveWorkspaceItem);
        workspaceActions.add(saveAsWorkspaceItem);
        workspaceActions.add(createBackupMenuItem);
        workspaceActions.addSeparator();
        workspaceActions.add(restoreDefaultMenu);
        // Registered only after the fixed entries are added, so any restore-from entry the
        // listener appends lands after Restore default.
        settingsStorage.addBackupFileListChangeListener(listener1);
        // An anonymous CommonMenu whose instance initializer lays out the File menu: Workspace,
        // separator, reconnect, logout, separator, exit. The F mnemonic and the component name are
        // set in the same block.
        final JMenu helpMenu = new CommonMenu("menu.item.file") {
            {
                setLafPropertyForeground("CommonMenu.mainMenuToolbarForeground");
                setName(ID_JM_FILE);
                setMnemonic(KeyEvent.VK_F);
                add(workspaceActions);
                addSeparator();
                add(reconnectMenuItem);
                add(logout);
                addSeparator();
                add(itemExit);
            }
        };
        // The menu just built is registered on mainMenu through setHelpMenu and then returned for
        // buildMenuBar to add.
        mainMenu.setHelpMenu(helpMenu);
        return helpMenu;
    }

    /**
     * Hidden reports disable the whole menu, but its items are still built and added, so its
     * contents are the same either way.
     */
    private CommonMenu buildReportsMenu(BaseMainMenu mainMenu) {
        CommonMenu reportesMenu = new CommonMenu("menu.item.reports");
        reportesMenu.setLafPropertyForeground("CommonMenu.mainMenuToolbarForeground");
        reportesMenu.setEnabled(!GreedContext.isHideReports());
        reportesMenu.setMnemonic(KeyEvent.VK_R);

        addReportsMenuItems(mainMenu, reportesMenu);
        return reportesMenu;
    }

    /**
     * Optional items are created first into Holders because the menu's anonymous initializer reads
     * them later. Each item exists only when CalendarMenuAction reports its key enabled; otherwise
     * its Holder stays empty and the initializer skips it.
     */
    private JMenu buildNewsCalendarsMenu(BaseMainMenu mainMenu) {
        // The economic calendar item is hidden from the menu
        final boolean calendarEconomicMenuEnabled = false;
        final ObjectUtils.Holder<JMenuItem> calendarEconomicMenuContainer = ObjectUtils.getHolder(JMenuItem.class);
        if (calendarEconomicMenuEnabled && CalendarMenuAction.isCalendarMenuEnabled("menu.item.economic.calendar")) {
            JMenuItem calEconMenu = new CommonMenuItem("menu.item.economic.calendar");
            calEconMenu.setAction(new CalendarMenuAction("menu.item.economic.calendar"));
            calendarEconomicMenuContainer.setValue(calEconMenu);
        }

        final ObjectUtils.Holder<JMenuItem> calendarHolidaysMenuContainer = ObjectUtils.getHolder(JMenuItem.class);
        // Like the economic calendar above, each optional item is built only under its own
        // enablement check, and its Holder is filled only then.
        if (CalendarMenuAction.isCalendarMenuEnabled("menu.item.holidays.calendar")) {
            JMenuItem calHldsMenu = new CommonMenuItem("menu.item.holidays.calendar");
            calHldsMenu.setAction(new CalendarMenuAction("menu.item.holidays.calendar"));
            calendarHolidaysMenuContainer.setValue(calHldsMenu);
        }

        final ObjectUtils.Holder<JMenuItem> interestRatesCalendarMenuContainer = ObjectUtils.getHolder(JMenuItem.class);
        // Enablement is checked under the shorter key while the item uses a longer text key, and
        // the checked key is passed as the action's second argument. The margin-level and FAQ
        // items follow the same pattern.
        if (CalendarMenuAction.isCalendarMenuEnabled("menu.item.interest.rates")) {
            JMenuItem calRatsMenu = new CommonMenuItem("menu.item.interest.rates.calendar");
            calRatsMenu.setAction(new CalendarMenuAction("menu.item.interest.rates.calendar",
                    "menu.item.interest.rates"));
            interestRatesCalendarMenuContainer.setValue(calRatsMenu);
        }

        final ObjectUtils.Holder<JMenuItem> dailyHLMenuContainer = ObjectUtils.getHolder(JMenuItem.class);
        if (CalendarMenuAction.isCalendarMenuEnabled("menu.item.dayly.hl")) {
            JMenuItem dailyHL = new CommonMenuItem("menu.item.dayly.hl");
            dailyHL.setAction(new CalendarMenuAction("menu.item.dayly.hl"));
            dailyHLMenuContainer.setValue(dailyHL);
        }

        final ObjectUtils.Holder<JMenuItem> forexCalculationContainer = ObjectUtils.getHolder(JMenuItem.class);
        if (CalendarMenuAction.isCalendarMenuEnabled("menu.item.forex.calculator")) {
            JMenuItem forexCalc = new CommonMenuItem("menu.item.forex.calculator");
            forexCalc.setAction(new CalendarMenuAction("menu.item.forex.calculator"));
            forexCalculationContainer.setValue(forexCalc);
        }

        final ObjectUtils.Holder<JMenuItem> marginLevelCalculatorContainer = ObjectUtils.getHolder(JMenuItem.class);
        if (CalendarMenuAction.isCalendarMenuEnabled("menu.item.margin.level")) {
            JMenuItem marginLevelCalc = new CommonMenuItem("menu.item.margin.level.calculator");
            marginLevelCalc.setAction(new CalendarMenuAction("menu.item.margin.level.calculator",
                    "menu.item.margin.level"));
            marginLevelCalculatorContainer.setValue(marginLevelCalc);
        }

        // A checkbox whose state tracks whether the news view is open. It is also registered on
        // mainMenu so buildMenuBar can disable it in restricted sessions.
        final JMenuItem newsMenuItem = createCheckBoxMenuItem("tab.dowjones.news");
        newsMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // With strategies allowed, the news view is a docked panel that the layout manager
                // adds or closes according to the checked state after the click.
                if (CommonContext.isStrategyAllowed()) {
                    JForexClientFormLayoutManager layoutManager = (JForexClientFormLayoutManager) GreedContext.get("layoutManager");
                    if (newsMenuItem.isSelected()) {
                        layoutManager.addNewsPanel();
                    } else {
                        layoutManager.closeNewsPanel();
                    }
                } else {
                    // Otherwise the view is a NewsFrame. getInstance receives a listener whose
                    // only effect is to uncheck this item, keeping the check in step with the
                    // frame.
                    final ActionListener closeListener = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            newsMenuItem.setSelected(false);
                        }
                    };
                    NewsFrame newsFrame = NewsFrame.getInstance(closeListener);
                    // A null frame means nothing else is done for this click, and the item keeps
                    // the state the click gave it.
                    if (newsFrame != null) {
                        // Checking subscribes the frame's news panel; unchecking disposes the
                        // frame.
                        if (newsMenuItem.isSelected()) {
                            newsFrame.getNewsPanel().subscribe();
                        } else {
                            newsFrame.dispose();
                        }
                    }
                }
            }
        });

        mainMenu.setNewsMenuItem(newsMenuItem);
        // Mirrors the news item: a docked panel when strategies are allowed, otherwise a
        // CalendarFrame whose close listener unchecks the item. Checking calls resubscribe on its
        // panel and unchecking disposes the frame.
        final JMenuItem calendarMenuItem = createCheckBoxMenuItem("tab.dowjones.calendar");
        calendarMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (CommonContext.isStrategyAllowed()) {
                    JForexClientFormLayoutManager layoutManager = (JForexClientFormLayoutManager) GreedContext.get("layoutManager");
                    if (calendarMenuItem.isSelected()) {
                        layoutManager.addCalendarPanel();
                    } else {
                        layoutManager.closeCalendarPanel();
                    }

                } else {
                    final ActionListener closeListener = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            calendarMenuItem.setSelected(false);
                        }
                    };
                    CalendarFrame calendarFrame = CalendarFrame.getInstance(closeListener);
                    if (calendarMenuItem.isSelected()) {
                        calendarFrame.getCalendarPanel().resubscribe();
                    } else {
                        calendarFrame.dispose();
                    }
                }
            }
        });

        mainMenu.setCalendarMenuItem(calendarMenuItem);

        // News and calendar always come first. The optional items follow according to the platform
        // checks inside the initializer.
        return new CommonMenu("menu.item.news") {
            {
                setLafPropertyForeground("CommonMenu.mainMenuToolbarForeground");
                setMnemonic(KeyEvent.VK_N);
                add(newsMenuItem);
                add(calendarMenuItem);
                // Extra calendars and calculators appear only on the Dalralix platform or the
                // Japan white label. The Japan white label also omits the economic calendar and
                // both calculators. A separator is added only if at least one of them exists.
                if (GreedContext.isDalralixPlatform() || GreedContext.isJapanWL()) {
                    // Example: on the Japan label with only holidays and daily high/low enabled,
                    // the menu gets a separator, then those two items. The economic calendar and
                    // both calculators are skipped even when enabled.
                    List<JMenuItem> menuItems = new ArrayList<JMenuItem>();

                    if (!GreedContext.isJapanWL()) {
                        JMenuItem calEconMenu = calendarEconomicMenuContainer.getValue();
                        if (calEconMenu != null) {
                            menuItems.add(calEconMenu);
                        }
                    }

                    JMenuItem calHldsMenu = calendarHolidaysMenuContainer.getValue();
                    if (calHldsMenu != null) {
                        menuItems.add(calHldsMenu);
                    }

                    JMenuItem calRatsMenu = interestRatesCalendarMenuContainer.getValue();
                    if (calRatsMenu != null) {
                        menuItems.add(calRatsMenu);
                    }

                    JMenuItem dailyHL = dailyHLMenuContainer.getValue();
                    if (dailyHL != null) {
                        menuItems.add(dailyHL);
                    }

                    if (!GreedContext.isJapanWL()) {
                        JMenuItem forexCalc = forexCalculationContainer.getValue();
                        if (forexCalc != null) {
                            menuItems.add(forexCalc);
                        }

                        JMenuItem marginLevelCalc = marginLevelCalculatorContainer.getValue();
                        if (marginLevelCalc != null) {
                            menuItems.add(marginLevelCalc);
                        }
                    }

                    if (!ObjectUtils.isNullOrEmpty(menuItems)) {
                        addSeparator();

                        for (JMenuItem menuItem : menuItems) {
                            add(menuItem);
                        }
                    }
                }

                // Under the IS_KAKAKU_LABEL flag, two more items follow a separator of their own.
                // Each opens a fixed external page through GuiUtilsAndConstants.openURL.
                if (GreedContext.IS_KAKAKU_LABEL) {
                    addSeparator();
                    JMenuItem kakakuFXMk = new CommonMenuItem("menu.item.kakaku.economic.calendar");
                    kakakuFXMk.setAction(new AbstractAction("menu.item.kakaku.economic.calendar") {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            GuiUtilsAndConstants.openURL("http://broker-one.example/investment/economy.aspx");
                        }
                    });
                    JMenuItem kChat = new CommonMenuItem("menu.item.forecast.calendar");
                    kChat.setAction(new AbstractAction("menu.item.forecast.calendar") {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            GuiUtilsAndConstants.openURL("http://broker-one.example/investment/forecast.aspx");
                        }

                    });
                    add(kakakuFXMk);

                    add(kChat);
                }
            }
        };
    }

    /**
     * Items are added in this order: the IS_KAKAKU_LABEL link, the IS_FXDD_LABEL chat and call
     * links, report-based services from the reports property, then platform items. buildMenuBar
     * shows the menu only if at least one item was added.
     */
    private JMenu buildServicesMenu() {

        CommonMenu result = new CommonMenu("menu.item.services");
        result.setLafPropertyForeground("CommonMenu.mainMenuToolbarForeground");
        result.setMnemonic(KeyEvent.VK_S);

        if (GreedContext.IS_KAKAKU_LABEL) {
            JMenuItem kakakuFXMk = new CommonMenuItem("menu.item.kakaku.fx") {
                {
                    setAction(new AbstractAction("menu.item.kakaku.fx") {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            GuiUtilsAndConstants.openURL("http://broker-one.example/mk2/");
                        }
                    });
                }
            };
            result.add(kakakuFXMk);
        }

        if (GreedContext.IS_FXDD_LABEL) {
            // The text is fixed English set with setTranslatedText. setHideActionText(true) is
            // called before setAction so the action's name does not replace that text. The call
            // item below follows the same order.
            JLocalizableMenuItem liveChat = new CommonMenuItem();
            liveChat.setTranslatedText("Live Chat");
            liveChat.setHideActionText(true);
            liveChat.setAction(new AbstractAction("Live Chat") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    GuiUtilsAndConstants.openURL("https://secure.broker-two.example/en/live-talk.html");
                }
            });

            JLocalizableMenuItem callUs = new CommonMenuItem();
            callUs.setTranslatedText("Call Us");
            callUs.setHideActionText(true);
            callUs.setAction(new AbstractAction("Call Us") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    GuiUtilsAndConstants.openURL("http://www.broker-two.example/us/en/about/contact-us/");
                }
            });
            result.add(liveChat);
            result.add(callUs);
        }

        List<String> reports = new ArrayList<String>();
        String list = properties.getProperty("reports");
        // Only a non-null, non-empty reports property is split, on commas, and entries are
        // compared as they stand. In "a, sms_notificator" the second entry is " sms_notificator"
        // with a leading space, which matches neither key.
        if (list != null && !list.isEmpty()) {
            reports = Arrays.asList(list.split(","));

            if (reports.size() > 0) {
                for (String reportKey : reports) {
                    // && binds tighter than ||, so the SMS key always yields an item while the
                    // signal-server key yields one only when the platform is not deliverable XAU.
                    // A key listed twice yields two items.
                    if (SMS_NOTIF_KEY.equals(reportKey)
                            || SIGNAL_SERVER_KEY.equals(reportKey) && !GreedContext.isDeliverableXAU()) {
                        JMenuItem menuItem = new CommonMenuItem(reportKey);
                        menuItem.setAction(new ReportMenuAction(reportKey));
                        result.add(menuItem);
                    }

                }
            }
        }

        if (GreedContext.isDalralixPlatform()) {

            // Each link item exists only when its URL property is available, and a click resolves
            // that URL through openUrlByPropertyName. The property key checked here differs from
            // the item's text key.
            if (GreedContext.isPropertyAvailable("menu.item.fxspider")) {
                JMenuItem menuItem = new CommonMenuItem("menu.item.fx.spider");
                menuItem.setAction(new AbstractAction("menu.item.fx.spider") {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        GuiUtilsAndConstants.openUrlByPropertyName("menu.item.fxspider");
                    }
                });
                result.add(menuItem);
            }

            // The store board needs both the store feature enabled and its URL property available.
            if (GreedContext.isJStoreEnabled()) {
                if (GreedContext.isPropertyAvailable("menu.item.jstore")) {
                    JMenuItem menuItem = new CommonMenuItem("menu.item.jstore.board");
                    menuItem.setAction(new AbstractAction("menu.item.jstore.board") {
                        @Override
                        public void actionPerformed(ActionEvent actionEvent) {
                            GuiUtilsAndConstants.openUrlByPropertyName("menu.item.jstore");
                        }
                    });
                    result.add(menuItem);
                }
            }

            // Visual JForex is offered on the Dalralix platform only, and never for deliverable
            // XAU or contests.
            if (!GreedContext.isDeliverableXAU() && !GreedContext.isContest()) {
                JMenuItem visualJForexMenuItem = new CommonMenuItem("menu.item.visual.jforex");
                visualJForexMenuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        openVisualJForex();
                    }
                });
                result.add(visualJForexMenuItem);
            }
        }
        return result;
    }

    /**
     * Holds, in order: languages, a separator, themes, zoom, then whatever the subclass adds
     * through buildAndAddPreferencesSubMenu, which receives both this menu and mainMenu.
     */
    private JMenu buildSettingsMenu(BaseMainMenu mainMenu) {
        CommonMenu settings = new CommonMenu("menu.item.settins");
        settings.setLafPropertyForeground("CommonMenu.mainMenuToolbarForeground");
        settings.setMnemonic(KeyEvent.VK_T);
        settings.add(buildLaunguagesSubMenu());
        settings.addSeparator();
        settings.add(buildChangeThemesSubMenu());
        settings.add(buildChangeZoomSubMenu());
        buildAndAddPreferencesSubMenu(settings, mainMenu);
        return settings;
    }

    /**
     * Returned with no items and with mainMenu unused. Its content is left to the
     * ChartsMenuListener attached here.
     */
    private JMenu buildChartsMenu(BaseMainMenu mainMenu) {
        CommonMenu chartsMenu = new CommonMenu("menu.item.charts");
        chartsMenu.setLafPropertyForeground("CommonMenu.mainMenuToolbarForeground");
        chartsMenu.addMenuListener(new ChartsMenuListener());
        return chartsMenu;
    }

    /**
     * Builds the View menu: market overview, strategy-related entries when strategies are allowed,
     * and always a separator followed by the full-screen item at the end.
     */
    private JMenu buildViewMenu(BaseMainMenu mainMenu) {
        CommonMenu result = new CommonMenu("menu.view");
        result.setLafPropertyForeground("CommonMenu.mainMenuToolbarForeground");
        result.setMnemonic(KeyEvent.VK_V);

        // Add market overview menu item
        JMenuItem marketOverview = new CommonMenuItem("menu.item.market.overview");
        marketOverview.setAction(new AbstractAction("menu.item.market.overview") {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // The market overview frame is fetched from the context under "Dock" at click time
                // and only made visible. The item is created in every case but added only when the
                // platform is not deliverable XAU.
                MarketOverviewFrame marketOverviewFrame = (MarketOverviewFrame) GreedContext.get("Dock");
                marketOverviewFrame.setVisible(true);
            }
        });
        if (!GreedContext.isDeliverableXAU()) {
            result.add(marketOverview);
        }
        // Add strategy related menu items, if strategies are allowed
        if (CommonContext.isStrategyAllowed()) {
            // Strategy related items are not shown for deliverable XAU
            if (!GreedContext.isDeliverableXAU()) {
                if (!GreedContext.isContest()) {
                    // Contests get no strategies toggle. When present, it adds or closes the
                    // strategies panel according to its new checked state and is registered on
                    // mainMenu.
                    final JMenuItem strategiesMenuItem = createCheckBoxMenuItem("tab.strategies");

                    strategiesMenuItem.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            JForexClientFormLayoutManager layoutManager = (JForexClientFormLayoutManager) GreedContext.get("layoutManager");
                            if (strategiesMenuItem.isSelected()) {
                                layoutManager.addStrategiesPanel();
                            } else {
                                layoutManager.closeStrategiesPanel();
                            }
                        }
                    });

                    mainMenu.setStrategiesMenuItem(strategiesMenuItem);
                    result.add(strategiesMenuItem);
                }

                // The strategy editor item is left out in contests, read-only sessions and
                // strategy contests. A click runs the tree's ADD_TASK action with a null argument.
                if (!GreedContext.isContest() && !GreedContext.isReadOnly() && !GreedContext.isStrategyContest()) {
                    JMenuItem strategyEditor = new CommonMenuItem("menu.item.converters");
                    strategyEditor.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            ((JForexClientFormLayoutManager) GreedContext.get("layoutManager"))
                                    .getTreeActionFactory().createAction(TreeActionType.ADD_TASK).execute(null);
                        }
                    });

                    result.add(strategyEditor);
                }

                // Always added in this branch but hidden in strategy contests. A click calls
                // display(false) on the frame stored in the context as "hdmFrame".
                JMenuItem historicalDataManagerMenuItemNew = new CommonMenuItem("tab.historical.data.manager");
                historicalDataManagerMenuItemNew.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        HistoricalDataManager mgrFrame = (HistoricalDataManager) GreedContext.get("hdmFrame");
                        mgrFrame.display(false);
                    }
                });
                mainMenu.setHistoricalDataManagerMenuItem(historicalDataManagerMenuItemNew);
                result.add(historicalDataManagerMenuItemNew);
                historicalDataManagerMenuItemNew.setVisible(!GreedContext.isStrategyContest());

                if (!GreedContext.isContest()) {
                    // Omitted in contests and hidden in strategy contests. A click opens a tester
                    // panel through addStrategyTesterPanel with the arguments -1 and null.
                    JMenuItem strategyTesterMenuItem = new CommonMenuItem("tab.historical.tester");
                    strategyTesterMenuItem.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            JForexClientFormLayoutManager layoutManager = (JForexClientFormLayoutManager) GreedContext.get("layoutManager");
                            layoutManager.addStrategyTesterPanel(-1, null);
                        }
                    });
                    result.add(strategyTesterMenuItem);
                    strategyTesterMenuItem.setVisible(!GreedContext.isStrategyContest());
                }

                // Added only when the store is enabled and visible only when the user's store is
                // enabled. It is registered on mainMenu in every case, including when it was never
                // added.
                final JMenuItem remoteStorageMenuItem = createCheckBoxMenuItem("tab.jstore");
                remoteStorageMenuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        JForexClientFormLayoutManager layoutManager = (JForexClientFormLayoutManager) GreedContext.get("layoutManager");
                        if (remoteStorageMenuItem.isSelected()) {
                            layoutManager.addRemoteStoragePanel();
                        } else {
                            layoutManager.closeRemoteStoragePanel();
                        }
                    }
                });

                if (GreedContext.isJStoreEnabled()) {
                    result.add(remoteStorageMenuItem);
                }
                remoteStorageMenuItem.setVisible(GreedContext.isMyJStoreEnabled());

                mainMenu.setRemoteStorageMenuItem(remoteStorageMenuItem);
            }

            // Added whenever strategies are allowed, deliverable XAU included, because it sits
            // outside the XAU check above.
            JMenuItem alerterMenuItem = getAlerterMenuItem();
            mainMenu.setAlerterMenuItem(alerterMenuItem);
            result.add(alerterMenuItem);
        }

        // Add full screen menu item
        CommonMenuItem fullScreenMenuItem = new CommonMenuItem("label.full.screen");
        // The action comes from FullScreenActionProvider and acts as a plain listener, so the item
        // keeps its own text key. The accelerator is built from the keystroke the same action
        // reports.
        FullScreenAction fullScreenAction = FullScreenActionProvider.provideFullScreenAction();
        fullScreenMenuItem.addActionListener(fullScreenAction);
        fullScreenMenuItem.setAccelerator(KeyStroke.getKeyStroke(fullScreenAction.getFullScreenKyeStroke()));

        result.addSeparator();
        result.add(fullScreenMenuItem);
        return result;
    }

    /**
     * Public, and called by buildViewMenu. Every call creates a new checkbox with its own
     * listener, which adds or closes the alerter panel according to the checked state after the
     * click.
     */
    public JMenuItem getAlerterMenuItem() {
        final JMenuItem alerterMenuItem = createCheckBoxMenuItem("tab.price.alerter");
        alerterMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JForexClientFormLayoutManager layoutManager = (JForexClientFormLayoutManager) GreedContext.get("layoutManager");
                if (alerterMenuItem.isSelected()) {
                    layoutManager.addAlerterPanel();
                } else {
                    layoutManager.closeAlerterPanel();
                }
            }
        });
        return alerterMenuItem;
    }

    /**
     * Creates the optional items into Holders first, then lays them out in the menu's initializer
     * in three groups: support, documentation, then release notes, what's new and the update
     * check. A separator follows a group only when that group added something. The About item is
     * built here but placed by the subclass through addHelpMenu.
     */
    private JMenu buildHelpMenu(BaseMainMenu mainMenu) {
        final ObjectUtils.Holder<JMenuItem> chatMenuContainer = ObjectUtils.getHolder(JMenuItem.class);
        // The chat item exists only when a chat URL is available. Its icon is left to the subclass
        // through setChatUsMenuItemIcon.
        if (ChatURLCreator.isChatUrlAvailable()) {
            CommonMenuItem chatUs = new CommonMenuItem();
            chatUs.setAction(new ChatMenuAction());
            chatMenuContainer.setValue(chatUs);
            setChatUsMenuItemIcon(chatUs);
        }

        final ObjectUtils.Holder<JMenuItem> contactUsMenuContainer = ObjectUtils.getHolder(JMenuItem.class);
        // The contact, manual, video and forum items each exist only when their URL property is
        // available, and each resolves the URL by property name on click.
        if (GreedContext.isPropertyAvailable("contact.us.url")) {
            JMenuItem contactUs = new CommonMenuItem("menu.item.contact.us") {
                {
                    setAction(new AbstractAction("menu.item.contact.us") {
                        @Override
                        public void actionPerformed(ActionEvent actionEvent) {
                            GuiUtilsAndConstants.openUrlByPropertyName("contact.us.url");
                        }
                    });
                }
            };
            contactUsMenuContainer.setValue(contactUs);
        }

        final ObjectUtils.Holder<JMenuItem> onLineHelpMenuContainer = ObjectUtils.getHolder(JMenuItem.class);
        if (GreedContext.isPropertyAvailable("menu.item.platform.manual")) {
            JMenuItem onLineHelp = new CommonMenuItem("menu.item.platform.manual") {
                {
                    setAction(new AbstractAction("menu.item.platform.manual") {
                        @Override
                        public void actionPerformed(ActionEvent actionEvent) {
                            GuiUtilsAndConstants.openUrlByPropertyName("menu.item.platform.manual");
                        }
                    });
                }
            };
            onLineHelpMenuContainer.setValue(onLineHelp);
        }

        final ObjectUtils.Holder<JMenuItem> videoTutorialMenuContainer = ObjectUtils.getHolder(JMenuItem.class);
        if (GreedContext.isPropertyAvailable("menu.item.video.tutorial")) {
            JMenuItem videoTutorial = new CommonMenuItem("menu.item.video.tutorials") {
                {
                    setAction(new AbstractAction("menu.item.video.tutorials") {
                        @Override
                        public void actionPerformed(ActionEvent actionEvent) {
                            GuiUtilsAndConstants.openUrlByPropertyName("menu.item.video.tutorial");
                        }
                    });
                }
            };
            videoTutorialMenuContainer.setValue(videoTutorial);
        }

        final ObjectUtils.Holder<JMenuItem> faqMenuContainer = ObjectUtils.getHolder(JMenuItem.class);
        if (CalendarMenuAction.isCalendarMenuEnabled("menu.item.FAQ")) {
            JMenuItem faqHelp = new CommonMenuItem("menu.item.faq");
            faqHelp.setAction(new CalendarMenuAction("menu.item.faq", "menu.item.FAQ"));
            faqMenuContainer.setValue(faqHelp);
        }

        final ObjectUtils.Holder<JMenuItem> reportAnIssueMenuContainer = ObjectUtils.getHolder(JMenuItem.class);
        // The report-an-issue item needs both the platform or Japan label check and its own
        // enablement. The initializer adds it only under the same platform condition.
        if ((GreedContext.isDalralixPlatform() || GreedContext.isJapanWL())
                && CalendarMenuAction.isCalendarMenuEnabled("menu.item.report.issue")) {
            JMenuItem reportAnIssue = new CommonMenuItem("menu.item.report.issue");
            reportAnIssue.setAction(new CalendarMenuAction("menu.item.report.issue"));
            reportAnIssueMenuContainer.setValue(reportAnIssue);
        }

        final JMenuItem helpAbout = new CommonMenuItem("menu.item.about") {
            {
                setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
                setAction(new AboutThisApplicationMenuAction("menu.item.about"));
            }
        };
        mainMenu.setHelpAbout(helpAbout);

        final ObjectUtils.Holder<JMenuItem> forumMenuContainer = ObjectUtils.getHolder(JMenuItem.class);
        if (GreedContext.isPropertyAvailable("menu.item.forum")) {
            JMenuItem forum = new CommonMenuItem("menu.item.forum") {
                {
                    setAction(new AbstractAction("menu.item.forum") {
                        @Override
                        public void actionPerformed(ActionEvent actionEvent) {
                            GuiUtilsAndConstants.openUrlByPropertyName("menu.item.forum");
                        }
                    });
                }
            };
            forumMenuContainer.setValue(forum);
        }

        final ObjectUtils.Holder<JMenuItem> releaseNotesMenuContainer = ObjectUtils.getHolder(JMenuItem.class);
        IWikiDocumentsService wikiDocumentsService = GreedContext.getWikiDocumentsService();
        // Both wiki items are created hidden and registered on mainMenu. Nothing in this method
        // makes them visible.
        if (wikiDocumentsService.isReleaseNotesEnabled()) {
            final JMenuItem releaseNotes = new CommonMenuItem();
            releaseNotes.setVisible(false);
            releaseNotes.setAction(new ReleaseNotesMenuAction());
            releaseNotesMenuContainer.setValue(releaseNotes);
            mainMenu.setReleaseNotesMenuItem(releaseNotes);
        }

        final ObjectUtils.Holder<JMenuItem> whatsNewsMenuContainer = ObjectUtils.getHolder(JMenuItem.class);
        if (wikiDocumentsService.isWhatsNewEnabled()) {
            final JMenuItem whatsNew = new CommonMenuItem();
            whatsNew.setVisible(false);
            whatsNew.setAction(new WhatsNewMenuAction());
            whatsNewsMenuContainer.setValue(whatsNew);
            mainMenu.setWhatsNewMenuItem(whatsNew);
        }

        // The periodic version check is started each time the help menu is built, before the menu
        // itself is created.
        VersionChecker.startPeriodicalCheck();

        final JMenu helpMenu = new CommonMenu("menu.item.help") {
            {
                setLafPropertyForeground("CommonMenu.mainMenuToolbarForeground");
                setMnemonic(KeyEvent.VK_H);

                // First group: chat and contact on every platform, then forum on the platform
                // itself and report-an-issue on the platform or the Japan label.
                JMenuItem supportChat = chatMenuContainer.getValue();
                if (supportChat != null) {
                    add(supportChat);
                }

                JMenuItem contactUs = contactUsMenuContainer.getValue();
                if (contactUs != null) {
                    add(contactUs);
                }

                // The support group is chat, contact, forum (Dalralix only) and report-an-issue.
                // Its trailing separator is added only on Dalralix or the Japan label, and only
                // if the menu is not empty.
                if (GreedContext.isDalralixPlatform() || GreedContext.isJapanWL()) {
                    if (GreedContext.isDalralixPlatform()) {
                        JMenuItem forum = forumMenuContainer.getValue();
                        if (forum != null) {
                            add(forum);
                        }
                    }

                    JMenuItem reportAnIssue = reportAnIssueMenuContainer.getValue();
                    if (reportAnIssue != null) {
                        add(reportAnIssue);
                    }

                    if (getMenuComponentCount() > 0) {
                        addSeparator();
                    }
                }

                // Records the item count after the support group so the documentation separator
                // depends on that group adding something. Example: chat, contact and a separator
                // give 3; adding the online manual makes 4 > 3, so a separator follows. With no
                // documentation item the count stays 3 and no second separator is added.
                int menuComponentCount = getMenuComponentCount();

                JMenuItem onLineHelp = onLineHelpMenuContainer.getValue();
                if (onLineHelp != null) {
                    add(onLineHelp);
                }

                if (GreedContext.isDalralixPlatform() || GreedContext.isJapanWL()) {
                    if (GreedContext.isDalralixPlatform()) {
                        JMenuItem videoTutorial = videoTutorialMenuContainer.getValue();
                        if (videoTutorial != null) {
                            add(videoTutorial);
                        }
                    }

                    JMenuItem faqHelp = faqMenuContainer.getValue();
                    if (faqHelp != null) {
                        add(faqHelp);
                    }
                }

                if (getMenuComponentCount() > menuComponentCount) {
                    addSeparator();
                }

                // The two wiki items follow without a separator of their own, and both start
                // hidden.
                JMenuItem releaseNotes = releaseNotesMenuContainer.getValue();
                if (releaseNotes != null) {
                    add(releaseNotes);
                }

                JMenuItem whatsNew = whatsNewsMenuContainer.getValue();
                if (whatsNew != null) {
                    add(whatsNew);
                }

                // The update check is always the last item built into this menu. run() is called
                // directly on the Runnable, so VersionChecker.checkVersion runs on the thread
                // handling the click, which for a menu click is the event dispatch thread.
                final CommonMenuItem versionCheckItem = new CommonMenuItem("menu.item.check.for.updates") {
                    {
                        setAction(new AbstractAction("menu.item.check.for.updates") {
                            @Override
                            public void actionPerformed(ActionEvent actionEvent) {
                                Runnable versionCheck = new Runnable() {
                                    @Override
                                    public void run() {
                                        VersionChecker.checkVersion();
                                    }
                                };
                                versionCheck.run();
                            }
                        });
                    }
                };
                // A second listener on the same item repaints it on every click, alongside the
                // action.
                versionCheckItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent arg0) {
                        versionCheckItem.repaint();
                    }
                });
                add(versionCheckItem);
            }
        };

        // The subclass decides where the help menu and the About item go. This method adds neither
        // to the bar itself.
        addHelpMenu(helpMenu, helpAbout);

        // Repaints the menu each time it opens; the other two callbacks do nothing.
        helpMenu.addMenuListener(new MenuListener() {

            @Override
            public void menuSelected(MenuEvent e) {
                helpMenu.repaint();
            }

            @Override
            public void menuDeselected(MenuEvent e) {

            }

            @Override
            public void menuCanceled(MenuEvent e) {

            }
        });
        return helpMenu;
    }

    /**
     * Fills the Reports menu. With SWFX only the remote strategy log item can appear. Otherwise
     * the keys from the reports property are ordered by the pattern, grouped by separators and
     * rendered, and the currency exposure and IS_KAKAKU_LABEL password items are appended.
     */
    private void addReportsMenuItems(BaseMainMenu mainMenu, JMenu reportsMenu) {

        // This early return also skips the currency exposure item, the password item and the
        // validate call at the end.
        if (GreedContext.isRunFromSWFX()) {
            addStrategyLogItem(reportsMenu);
            return;
        }

        // Live sessions under the IS_FXDD_LABEL flag get a report viewer link first, ahead of
        // every pattern-ordered report.
        if (GreedContext.isLive() && GreedContext.IS_FXDD_LABEL) {
            String fxddUrl = "https://live.broker-two.example/c/reportviewer/login/startReportViewer";
            JMenuItem menuItem = new CommonMenuItem("menu.item.fxdd.report.viewer");
            menuItem.setAction(new AbstractAction("menu.item.fxdd.report.viewer") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    GuiUtilsAndConstants.openURL(fxddUrl);
                }
            });
            reportsMenu.add(menuItem);
        }

        // Preferred order of the report items, with separators between the groups
        LinkedList<String> pattern = new LinkedList<String>();
        pattern.add("portfolio_client");
        pattern.add("portfolio_manager");
        pattern.add("portfolio_self_kakaku");
        pattern.add("portfolio_statement_jp");
        pattern.add("trader_sll");
        pattern.add("my_status");
        pattern.add("trader_top_up");

        pattern.add(SEPARATOR);
        pattern.add("intraday_manager");
        pattern.add("intraday_report");
        pattern.add("intraday_client");
        pattern.add("intraday_report");
        pattern.add("position_manager");
        pattern.add("position_report");
        pattern.add("position_client");
        pattern.add("position_report");
        pattern.add("annual_report");
        pattern.add("consolidated_report");
        pattern.add("self_cust_traded_volume");
        pattern.add("self_traded_volume");
        pattern.add("my_commission");
        pattern.add("spread_commission");
        pattern.add("deposit_receipt");

        pattern.add(SEPARATOR);

        pattern.add("activity_log");
        pattern.add("merge_log");
        pattern.add("action_log_manager");
        pattern.add("trade_log");
        pattern.add("trader_sll_action_log");
        pattern.add("action_log");
        pattern.add("menu.item.view.remote.strategy.log");
        pattern.add("client_accounts_manager");
        pattern.add("rollover_policy");
        pattern.add("client_commissions");

        String list = properties.getProperty("reports");

        // With no reports property, no report, strategy log, top-up or separator items are added.
        // Only the currency exposure and password items below can appear.
        if (list != null) {
            List<String> reports = Arrays.asList(list.split(","));
            LinkedList<String> buildedList = new LinkedList<String>();
            // Starts true, so a separator can never be the first entry and is never added directly
            // after another separator.
            boolean isPrewElemSep = true;
            if (reports.size() > 0) {
                // Example: reports "my_status,trade_log" on a non-XAU, non-live platform give
                // my_status, a separator, trade_log, then the remote strategy log. The middle
                // group adds nothing, so its separator is skipped.
                for (String repName : pattern) {
                    // The remote strategy log and account top-up entries are taken even when the
                    // reports property does not list them. This happens when their own conditions
                    // hold: the platform is not deliverable XAU, or it is a live Dalralix
                    // platform.
                    // A name that the pattern lists twice is taken once.
                    if (reports.contains(repName) && !buildedList.contains(repName)

                    || "menu.item.view.remote.strategy.log".equals(repName)
                            && !GreedContext.isDeliverableXAU()

                    || "trader_top_up".equals(repName) && showAccountTopUpItem()) {

                        buildedList.add(repName);
                        isPrewElemSep = false;
                    } else if (SEPARATOR.equals(repName) && !isPrewElemSep) {
                        buildedList.add(SEPARATOR);
                        isPrewElemSep = true;
                    }
                }

                // When the last group contributes nothing, the separator closing the previous
                // group is the last entry, and it is removed here.
                if (!buildedList.isEmpty() && buildedList.get(buildedList.size() - 1).equals(SEPARATOR)) {
                    buildedList.remove(buildedList.size() - 1);
                }

                // Whatever CollectionUtils.except returns for the listed reports against the built
                // list is appended after the grouped entries, with no separator before it.
                List<String> remainElems = CollectionUtils.except(reports, buildedList);

                if (!remainElems.isEmpty()) {
                    buildedList.addAll(remainElems);
                }
            }

            // Renders the built list in order. Separator entries become menu separators directly,
            // and no item is created for them.
            for (String reportElem : buildedList) {
                JMenuItem menuItem = null;

                if (SEPARATOR.equals(reportElem)) {
                    reportsMenu.addSeparator();
                    continue;
                }

                // These two keys go through helpers that apply their own conditions, so a key kept
                // by the ordering may still yield no item. menuItem stays null for both.
                if ("menu.item.view.remote.strategy.log".equals(reportElem)) {
                    addStrategyLogItem(reportsMenu);
                } else if ("trader_top_up".equals(reportElem)) {
                    addAccountTopUpItem(reportsMenu);
                } else if (!SMS_NOTIF_KEY.equals(reportElem) && !SIGNAL_SERVER_KEY.equals(reportElem)) {
                    menuItem = new CommonMenuItem(reportElem);
                    menuItem.setAction(new ReportMenuAction(reportElem));
                    reportsMenu.add(menuItem);
                }

                // With deliverable XAU, plain report items other than activity_log and trade_log
                // are still added but hidden, so the separators around them stay in the menu.
                if (menuItem != null && GreedContext.isDeliverableXAU()
                        && !"activity_log".equals(reportElem)

                        && !"trade_log".equals(reportElem)) {
                    menuItem.setVisible(false);
                }
            }
        }

        // Currency exposure is added after a separator of its own unless the platform is
        // deliverable XAU.
        if (!GreedContext.isDeliverableXAU()) {
            addCurrencyExposureItem(reportsMenu);
        }

        // Under the IS_KAKAKU_LABEL flag, a password item using a ReportMenuAction with the key
        // "password" closes the menu after one more separator.
        if (GreedContext.IS_KAKAKU_LABEL) {
            JMenuItem pwdChangeItem = new CommonMenuItem("password");
            pwdChangeItem.setAction(new ReportMenuAction("password"));
            reportsMenu.addSeparator();
            reportsMenu.add(pwdChangeItem);
        }

        // Reached on every path except the SWFX return above.
        mainMenu.validate();
    }

    /**
     * Builds the Themes submenu: light and dark always, plus a custom entry in snapshot builds,
     * all in one ButtonGroup so only one stays checked.
     */
    private JMenu buildChangeThemesSubMenu() {
        final JMenu themes = new CommonMenu("menu.item.themes");
        ButtonGroup themesGroup = new ButtonGroup();

        final IAppearanceThemeManager themeManager = UICoreServiceProvider.getAppearanceThemeManager();

        final JMenuItem lightTheme = createCheckBoxMenuItem("menu.item.default");
        // The initial check states come from the theme manager at build time. Unlike the zoom
        // items, they are not refreshed when the menu opens.
        lightTheme.setSelected(themeManager.getCurrentTheme() == IAppearanceThemeManager.AppearanceTheme.LIGHT);
        lightTheme.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Clicking the theme already in use does nothing. Otherwise the theme is applied
                // first and then saved to the login dialog settings, and a failed save is only
                // logged.
                if (themeManager.getCurrentTheme() != IAppearanceThemeManager.AppearanceTheme.LIGHT) {
                    themeManager.changeAppearanceTheme(IAppearanceThemeManager.AppearanceTheme.LIGHT, null);

                    saveThemeToLoginDialogSettings(IAppearanceThemeManager.AppearanceTheme.LIGHT);
                }
            }
        });

        final JMenuItem darkTheme = createCheckBoxMenuItem("menu.item.dark");
        darkTheme.setSelected(themeManager.getCurrentTheme() == IAppearanceThemeManager.AppearanceTheme.DARK);
        darkTheme.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (themeManager.getCurrentTheme() != IAppearanceThemeManager.AppearanceTheme.DARK) {
                    themeManager.changeAppearanceTheme(IAppearanceThemeManager.AppearanceTheme.DARK, null);

                    saveThemeToLoginDialogSettings(IAppearanceThemeManager.AppearanceTheme.DARK);
                }
            }
        });

        addToMenu(lightTheme, themes, themesGroup);
        addToMenu(darkTheme, themes, themesGroup);
        // The custom theme entry exists only in snapshot versions.
        if (GreedContext.isSnapshotVersion()) {
            final JMenuItem customTheme = createCheckBoxMenuItem("Apply custom...");
            customTheme.setSelected(themeManager.getCurrentTheme() == IAppearanceThemeManager.AppearanceTheme.CUSTOM);
            customTheme.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    JFileChooser fileChooser = JLocalizableFileChooser.createFileChooser(null, null);
                    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    fileChooser.setMultiSelectionEnabled(false);
                    fileChooser.setAcceptAllFileFilterUsed(false);
                    // Accepts only names ending in ".xml", case-sensitively: "dark.xml" is listed,
                    // while "dark.XML" and directories are not.
                    fileChooser.addChoosableFileFilter(new FileFilter() {
                        @Override
                        public boolean accept(File f) {
                            return f.getName().endsWith(".xml");
                        }

                        @Override
                        public String getDescription() {
                            return "Platform themes file (*.xml)";
                        }
                    });
                    int result = fileChooser.showOpenDialog(null);
                    // Only an approved choice applies the custom theme, with the file's absolute
                    // path. Unlike light and dark, it is not written to the login dialog settings.
                    if (result == JFileChooser.APPROVE_OPTION) {
                        themeManager
                                .changeAppearanceTheme(IAppearanceThemeManager.AppearanceTheme.CUSTOM, fileChooser.getSelectedFile().getAbsolutePath());
                    }

                }
            });

            addToMenu(customTheme, themes, themesGroup);
        }
        return themes;
    }

    /**
     * Builds the zoom submenu with four exclusive modes. Each click applies the mode and saves it
     * to the login dialog settings.
     */
    private JMenu buildChangeZoomSubMenu() {
        final JMenu zoom = new CommonMenu("menu.item.zoom");
        ButtonGroup fontsGroup = new ButtonGroup();

        final IAppearanceThemeManager themeManager = UICoreServiceProvider.getAppearanceThemeManager();

        final JMenuItem standardZoom = createCheckBoxMenuItem("100 %");
        standardZoom.setSelected(themeManager.getCurrentZoomMode() == IAppearanceThemeManager.ZoomMode.STANDARD);
        standardZoom.addActionListener(createZoomModeMenuItemListener(IAppearanceThemeManager.ZoomMode.STANDARD));

        final JMenuItem large110Zoom = createCheckBoxMenuItem("110 %");
        large110Zoom.setSelected(themeManager.getCurrentZoomMode() == IAppearanceThemeManager.ZoomMode.LARGE_110);
        large110Zoom.addActionListener(createZoomModeMenuItemListener(IAppearanceThemeManager.ZoomMode.LARGE_110));

        final JMenuItem large125Zoom = createCheckBoxMenuItem("125 %");
        large125Zoom.setSelected(themeManager.getCurrentZoomMode() == IAppearanceThemeManager.ZoomMode.LARGE_125);
        large125Zoom.addActionListener(createZoomModeMenuItemListener(IAppearanceThemeManager.ZoomMode.LARGE_125));

        final JMenuItem large150Zoom = createCheckBoxMenuItem("150 %");
        large150Zoom.setSelected(themeManager.getCurrentZoomMode() == IAppearanceThemeManager.ZoomMode.LARGE_150);
        large150Zoom.addActionListener(createZoomModeMenuItemListener(IAppearanceThemeManager.ZoomMode.LARGE_150));

        addToMenu(standardZoom, zoom, fontsGroup);
        addToMenu(large110Zoom, zoom, fontsGroup);
        addToMenu(large125Zoom, zoom, fontsGroup);
        addToMenu(large150Zoom, zoom, fontsGroup);

        // Each time the menu opens, the four checks are recomputed from the theme manager, so they
        // show its current mode rather than the last click.
        zoom.addMenuListener(new MenuListener() {

            @Override
            public void menuSelected(MenuEvent e) {
                standardZoom.setSelected(themeManager.getCurrentZoomMode() == IAppearanceThemeManager.ZoomMode.STANDARD);
                large110Zoom.setSelected(themeManager.getCurrentZoomMode() == IAppearanceThemeManager.ZoomMode.LARGE_110);
                large125Zoom.setSelected(themeManager.getCurrentZoomMode() == IAppearanceThemeManager.ZoomMode.LARGE_125);
                large150Zoom.setSelected(themeManager.getCurrentZoomMode() == IAppearanceThemeManager.ZoomMode.LARGE_150);
            }

            @Override
            public void menuDeselected(MenuEvent e) {

            }

            @Override
            public void menuCanceled(MenuEvent e) {

            }

        });

        return zoom;
    }

    /**
     * Added only when the jss.logserver.url property is set and the IS_KAKAKU_LABEL flag is off.
     * The item's text comes from its action.
     */
    private void addStrategyLogItem(JMenu reportsMenu) {
        if (GreedContext.getStringProperty("jss.logserver.url") != null

            && !GreedContext.IS_KAKAKU_LABEL)

        {
            JMenuItem menuItem = new CommonMenuItem();
            menuItem.setAction(new ViewRemoteStrategyLogAction());
            reportsMenu.add(menuItem);
        }
    }

    /**
     * Account top-up is shown only on the live Dalralix platform.
     */
    private boolean showAccountTopUpItem() {
        return GreedContext.isDalralixPlatform() && GreedContext.isLive();
    }

    /**
     * Rechecks the live platform condition, so a listed "trader_top_up" key yields no item outside
     * live platform sessions.
     */
    private void addAccountTopUpItem(JMenu reportsMenu) {
        if (showAccountTopUpItem()) {
            JMenuItem menuItem = new CommonMenuItem("trader_top_up");

            menuItem.setAction(new ReportMenuAction("trader_top_up"));

            reportsMenu.add(menuItem);
        }
    }

    /**
     * Each click builds a new CurrencyExposureFrame and displays it. The item is created without
     * text, so its text comes from the action name.
     */
    private void addCurrencyExposureItem(JMenu reportsMenu) {
        JMenuItem item = new CommonMenuItem();
        item.setAction(new AbstractAction("menu.item.currency.exposure") {
            @Override
            public void actionPerformed(ActionEvent e) {
                CurrencyExposureFrame exposure = new CurrencyExposureFrame();
                exposure.display();
            }
        });

        reportsMenu.addSeparator();
        reportsMenu.add(item);
    }

    /**
     * Appends the account name, ticket, session id and scheme to the base URL as query parameters,
     * in that order, then opens the result.
     */
    private void openVisualJForex() {
        StringBuilder url = new StringBuilder(GuiUtilsAndConstants.getVisualJForexURL());
        url.append("?login=").append(CommonContext.getConfig("account_name"));
        url.append("&ticket=").append(CommonContext.getConfig("TICKET"));
        url.append("&session=").append(CommonContext.getConfig("SESSION_ID"));
        url.append("&scheme=").append(PlatformSessionClientBean.getInstance().getScheme());
        GuiUtilsAndConstants.openURL(url.toString());
    }

    /**
     * One radio item per LocalizationManager.Language value, in declaration order, all in one
     * ButtonGroup so only one stays checked.
     */
    private JMenu buildLaunguagesSubMenu() {
        JMenu languages = new CommonMenu("menu.item.languages");
        ButtonGroup group = new ButtonGroup();

        for (int i = 0; i < LocalizationManager.Language.values().length; i++) {
            addToMenu(createLangItem(LocalizationManager.Language.values()[i]), languages, group);
        }

        return languages;
    }

    /**
     * Builds one language item. Its text is looked up for the language's short key with English as
     * the lookup language, and its icon name comes from the language.
     */
    private JMenuItem createLangItem(final LocalizationManager.Language language) {
        String languageText = LocalizationManager.getTextForLang(LocalizationManager.Language.ENGLISH,
                language.shortKey);
        JMenuItem menuItem = createRadioButtonMenuItem(languageText, language.getIconName());
        if (menuItem instanceof CommonMenuItem) {
            CommonMenuItem commonMenuItem = CommonMenuItem.class.cast(menuItem);
            // Japanese gets the "FontName.Japanese" font, while Chinese, Georgian and Arabic share
            // "FontName.CJKV". Any other language keeps the default font, as does an item that is
            // not a CommonMenuItem.
            if (language == LocalizationManager.Language.JAPANESE) {
                commonMenuItem.setCustomFontName(UIManager.getString("FontName.Japanese"));
            } else if (language == LocalizationManager.Language.CHINESE || language == LocalizationManager.Language.GEORGIAN || language == LocalizationManager.Language.ARABIC) {
                commonMenuItem.setCustomFontName(UIManager.getString("FontName.CJKV"));
            }
        }
        // The item starts checked when its locale equals the currently selected locale.
        menuItem.setSelected(language.locale.equals(LocalizationManager.getSelectedLocale()));
        // setAction copies the action's name and icon onto the item, so the action is given the
        // same text and the item's current icon to keep them unchanged.
        menuItem.setAction(new AbstractAction(languageText, menuItem.getIcon()) {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // The language is changed first. Saving it to the login dialog settings comes
                // after, so a failed save does not undo the change.
                LocalizationManager.changeLanguage(language);
                try {
                    ILoginDialogController loginDialogController = GreedContext.getLoginDialogController();
                    List<Language> platformLanguages = loginDialogController.getPlatformLanguages();
                    // Only the first platform language with the same locale is saved. When none
                    // matches, the login settings are left untouched.
                    for (Language lang : platformLanguages) {
                        if (language.locale.equals(lang.getLocale())) {
                            LoginDialogBean loginDialogBean = loginDialogController.loadAndGetSettings();
                            loginDialogBean.setPlatformLanguage(lang);
                            loginDialogController.saveSettings(loginDialogBean);
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Errors are logged and swallowed, so the conditional order widget state below
                    // is cleared in either case.
                    LOGGER.error(e.getMessage(), e);
                }
                IConditionalOrderWidgetStateController conditionalOrderWidgetStateController = GreedContext.getConditionalOrderWidgetStateController();
                conditionalOrderWidgetStateController.clearEverything();
            }
        });
        
        return menuItem;
    }

    /**
     * Builds one item per PreferencesTab that opens the settings frame on that tab. The GENERAL
     * item is registered on mainMenu, and a left click on the submenu itself opens the first tab.
     */
    protected JMenu buildPreferencesSubMenu(final BaseMainMenu mainMenu) {
        JMenu preferences = new CommonMenu("menu.item.preferences");
        final ObjectUtils.Holder<ActionListener> listnereHolder = ObjectUtils.getHolder(ActionListener.class);
        for (final SettingsTabbedFrame.PreferencesTab tab : SettingsTabbedFrame.PreferencesTab.values()) {
            CommonMenuItem menuItem = new CommonMenuItem(tab.getTitleKey());
            ActionListener listener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SettingsTabbedFrame stf = SettingsTabbedFrame.getInstance();
                    stf.setVisible(true);
                    stf.setSelected(tab);
                }
            };
            menuItem.addActionListener(listener);
            preferences.add(menuItem);

            // Keeps the listener of the tab with ordinal 0. The Holder is needed because the mouse
            // listener below reads it after the loop.
            if (tab.ordinal() == 0) {
                listnereHolder.setValue(listener);
            }

            if (ObjectUtils.isEqual(SettingsTabbedFrame.PreferencesTab.GENERAL, tab)) {
                mainMenu.setGeneralPreferencesMenuItem(menuItem);
            }

        }
        preferences.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    // Calls the first tab's listener with a null event; that listener never reads
                    // its event.
                    listnereHolder.getValue().actionPerformed(null);
                }
            }
        });
        return preferences;
    }

    /**
     * Loads the login dialog settings, replaces only the theme value converted by
     * UISettingsConverter, and saves them. Any Throwable is logged and swallowed, so the theme
     * already applied stays in effect.
     */
    private void saveThemeToLoginDialogSettings(IAppearanceThemeManager.AppearanceTheme appearanceTheme) {
        try {
            ILoginDialogController loginDialogController = GreedContext.getLoginDialogController();
            LoginDialogBean loginDialogBean = loginDialogController.loadAndGetSettings();
            PlatformThemeValue platformThemeValue = UISettingsConverter.convert(appearanceTheme);
            loginDialogBean.setPlatformThemeValue(platformThemeValue);
            loginDialogController.saveSettings(loginDialogBean);
        } catch (Throwable ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
    }

    /**
     * Adding to both the menu and the ButtonGroup is what makes the checked items exclusive within
     * each submenu.
     */
    private void addToMenu(JMenuItem item, JMenu menu, ButtonGroup group) {
        menu.add(item);
        group.add(item);
    }

    /**
     * The theme manager is fetched at click time rather than captured. Unlike the theme items,
     * there is no check against the current mode, so clicking the active mode applies and saves it
     * again.
     */
    private ActionListener createZoomModeMenuItemListener(final IAppearanceThemeManager.ZoomMode zoomMode) {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                UICoreServiceProvider.getAppearanceThemeManager().changeZoomMode(zoomMode);

                saveZoomToLoginDialogSettings(zoomMode);
            }
        };
    }

    /**
     * Same load, convert, set and save sequence as for themes, applied to the zoom value. A
     * failure is logged and swallowed.
     */
    private void saveZoomToLoginDialogSettings(IAppearanceThemeManager.ZoomMode zoomMode) {
        try {
            ILoginDialogController loginDialogController = GreedContext.getLoginDialogController();
            LoginDialogBean loginDialogBean = loginDialogController.loadAndGetSettings();
            PlatformZoomValue platformZoomValue = UISettingsConverter.convert(zoomMode);
            loginDialogBean.setPlatformZoomValue(platformZoomValue);
            loginDialogController.saveSettings(loginDialogBean);
        } catch (Throwable ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
    }

    /**
     * Supplies the concrete main menu that buildMenuBar fills and returns.
     */
    protected abstract BaseMainMenu createMainMenu();

    /**
     * Used for every toggle item and for the theme and zoom choices, which are then placed in
     * ButtonGroups. The string is the item's text key or text.
     */
    protected abstract JMenuItem createCheckBoxMenuItem(String string);

    /**
     * Used for each language item, with the language text and the language's icon name.
     */
    protected abstract JMenuItem createRadioButtonMenuItem(String lang, String imageName);

    /**
     * Called only when a chat URL is available, after the chat action is set.
     */
    protected abstract void setChatUsMenuItemIcon(CommonMenuItem chatUs);

    /**
     * Called last in buildSettingsMenu with the Settings menu and the main menu.
     * buildPreferencesSubMenu is available to implementations for building the submenu.
     */
    protected abstract void buildAndAddPreferencesSubMenu(CommonMenu menu, BaseMainMenu mainMenu);

    /**
     * Receives the finished help menu and the About item built by buildHelpMenu.
     */
    protected abstract void addHelpMenu(JMenu helpMenu, JMenuItem helpAbout);

}
