package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.api.IChartObject;
import com.dalralix.api.INewsFilter;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.impl.IndicatorWrapper;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.LastUsedChartBean;
import com.dalralix.charts.persistence.LastUsedIndicatorBean;
import com.dalralix.dds2.greed.gui.alerts.Alert;
import com.dalralix.dds2.greed.gui.alerts.AlertNotification;
import com.dalralix.dds2.greed.gui.component.alerter.AlertRepeats;
import com.dalralix.dds2.greed.gui.IAmountUnits;
import com.dalralix.dds2.greed.gui.InstrumentsType;

import com.dalralix.charts.persistence.CustomIndicatorBean;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginBean;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.KeyStroke;

/**
 * The platform's settings, read and written in the stored workspace. Found under
 * GreedContext.SETTINGS_STORAGE.
 */
public interface ClientSettingsStorage {

    /** Slippage in pips that the settings offer to go back to. */
    double DEFAULT_SLIPPAGE_VALUE = 5.0;

    /** The properties kept as entry nodes under node. */
    Properties load(Preferences node);

    /** Replaces the entry nodes under node with the given properties. */
    void save(Properties properties, Preferences node);

    /** The properties of the widget with the given id, kept under widgetsNode. */
    Properties load(UUID id, Preferences widgetsNode);

    void save(UUID id, Properties properties, Preferences widgetsNode);

    /** The node of the widgets of one docking area (ContainerType title) of a frame. */
    Preferences getWidgetsNode(String frameId, String containerTitle);

    /** The node of the docking layout of one docking area (ContainerType title) of a frame. */
    Preferences getDockingNode(String frameId, String containerTitle);

    List<Instrument> restoreSelectedInstruments();

    void saveSelectedInstruments(Set<Instrument> instruments);

    /** The name of the instrument selected last; the default instrument before any was selected. */
    String restoreLastSelectedInstrument();

    void saveLastSelectedInstrument(String instrument);

    String getWhatsNewVersion();

    void saveWhatsNewsVersion(String version);

    String getReleaseNotesVersion();

    void saveReleaseNotesVersion(String version);

    /** Whether the release notes and what's new are shown at the start; true unless set off. */
    boolean restoreReleaseNotesAndWhatsNewOn();

    /** The key stroke of a hotkey ("hotkey.fullscreen.frame" ...): the saved one, else its default, else null. */
    KeyStroke getHotkeyFor(String hotkeyName);

    String restoreHDMExportDirectory();

    void saveHDMExportDirectory(String directory);

    String restoreHDMExportDateFormat();

    void saveHDMExportDateFormat(String dateFormat);

    String restoreHDMExportDelimiter();

    void saveHDMExportDelimiter(String delimiter);

    String restoreHDMExportFormat();

    void saveHDMExportFormat(String format);

    /** Null when none was saved. */
    Point restoreHDMLocation();

    void saveHDMLocation(Point location);

    /** Null when none was saved. */
    Dimension restoreHDMSize();

    void saveHDMSize(Dimension size);

    /** The slippage in pips for orders of the type; its default slippage when none was saved. */
    BigDecimal restoreSlippage(InstrumentsType type);

    /** The unit amounts of the type are entered in; its default unit when none was saved. */
    IAmountUnits restoreAmountUnit(InstrumentsType type);

    void saveAmountUnit(InstrumentsType type, IAmountUnits amountUnits);

    /** The offsets in pips of a new entry, stop loss and take profit price from the market; zero when none was saved. */
    BigDecimal restoreEntryOffset(InstrumentsType type);

    BigDecimal restoreStopLossOffset(InstrumentsType type);

    BigDecimal restoreTakeProfitOffset(InstrumentsType type);

    /** The largest amount, in the type's unit, that is taken without a warning. */
    BigDecimal restoreMaxAmount(InstrumentsType type);

    /** The filter saved for the news source; null when none was saved. */
    INewsFilter load(INewsFilter.NewsSource newsSource);

    /** Keeps the filter as the one of the news source. */
    void save(INewsFilter filter, INewsFilter.NewsSource newsSource);

    /** Keeps the platform time zone; PlatformTimeZoneManager tells its listeners. */
    void savePlatformJFTimeZone(JFTimeZone jfTimeZone);

    /** Null when none was saved. */
    JFTimeZone restorePlatformJFTimeZone();

    /** Keeps the drawing's settings as the ones a new drawing of its type starts with. */
    void saveLastUsedDrawingSettings(IChartObject drawing);

    /** Gives a new drawing the settings last used for its type, if any. */
    void restoreLastUsedDrawingSettings(IChartObject drawing);

    /** The settings last used for the indicator of that name; null when none were saved. */
    LastUsedIndicatorBean getLastUsedIndicatorByName(String name);

    /** Keeps the indicator's settings as the last used ones of its name. */
    void addLastUsedIndicatorName(LastUsedIndicatorBean bean);

    /** Replaces the last used settings of the indicator's name, if any were kept. */
    void updateLastUsedIndicatorName(LastUsedIndicatorBean bean);

    void removeLastUsedIndicatorByName(String name);

    /** Whether orders are checked before they are sent; true unless set off. */
    boolean restoreOrderValidationOn();

    /** Whether order notifications are shown; true unless set off. */
    boolean restoreOrderNotificationOn();

    void saveOrderNotificationOn(boolean on);

    boolean getMqlResourcesValidation();

    void setMqlResourcesValidation(boolean on);

    boolean restoreApplySlippageMarketOrders();

    boolean restoreApplySlippageStopOrders();

    boolean restoreApplySlippageToAllMarketOrders();

    boolean restoreApplyTimeValidationToAllMarketOrders();

    /** Whether the historical data manager is shown at the start; true unless it was closed. */
    boolean restoreHDMVisibility();

    /** The text kept for the chart calculation option; null when none was saved. */
    String restore(ChartSettings.Option option);

    void save(ChartSettings.Option option, String value);

    /** The periods offered for charts, in the order kept; the default ones when none were saved. */
    List<JForexPeriod> restoreChartPeriods();

    void saveChartPeriods(List<JForexPeriod> periods);

    /** Tells the listener the time sessions each time the chart periods are saved. */
    void addTimeSessionChangeListener(TimeSessionChangeListener listener);

    /** The periods in their natural order. */
    List<JForexPeriod> sortChartPeriods(List<JForexPeriod> periods);

    /** The price alerts kept; empty when none. */
    List<Alert> restoreAllAlerts();

    /** Keeps the alert under the text of its hash code, replacing what was kept there. */
    void saveAlert(Alert alert);

    void removeAlert(String hash);

    AlertNotification restoreAlertEvent();

    void saveAlertEvent(AlertNotification alertEvent);

    /** Null when none was saved. */
    URL restoreAlertSound();

    void saveAlertSound(URL alertSound);

    AlertRepeats restoreAlertRepeats();

    void saveAlertRepeats(AlertRepeats alertRepeats);

    /** Tells the listener the recently used workspace files (paths, last used first) now and whenever they change. */
    void addRecentWorkspaceFileListChangeListener(FileListChangeListener<String> listener);

    /** The recently used workspace files (paths), last used first. */
    List<String> getRecentWorkspaceFiles();

    /** Puts the workspace file first in the recently used ones. */
    void addRecentWorkspaceFile(File file);

    /** Tells the listener the dates of the workspace backups now and whenever they change. */
    void addBackupFileListChangeListener(FileListChangeListener<Long> listener);

    /** The dates (last modified) of the kept workspace backups, newest first. */
    List<Long> getMyWorkspaceBackupFilesLastModifiedDates();

    /** The name under which the backup of that date is offered; null when there is no such backup. */
    String getValidBackupName(Long backupDate);

    /** The backup file of that date; null when there is none. */
    File getWorkspaceBackupFile(Long backupDate);

    /** Writes the stored workspace into a new backup file. */
    void createWorkspaceBackup(Preferences workspaceNode) throws IOException, BackingStoreException;

    /** The chart kept under its id (instruments, period, side, title and view settings); null when none is. */
    ChartBean getChartBean(int chartId);

    void saveChartBean(ChartBean chartBean);

    void removeChartBean(int chartId);

    /** What the last chart showed, as a new chart starts with; null when none was saved. */
    LastUsedChartBean getLastUsedChartBean();

    void saveLastUsedChartBean(LastUsedChartBean bean);

    /** The drawings kept for the chart; null when none were kept. */
    List<IChartObject> getDrawingsFor(int chartId);

    void saveDrawings(int chartId, List<IChartObject> drawings);

    /** The indicators kept for the chart; null when none were kept. */
    List<IndicatorWrapper> getIndicatorWrappers(int chartId);

    void saveIndicatorWrappers(int chartId, List<IndicatorWrapper> indicatorWrappers);

    /** The own strategies of the workspace; with loadPacks, only those whose pack loads, with their presets. */
    List<StrategyNewBean> getStrategyNewBeans(boolean loadPacks);

    void saveStrategyNewBean(StrategyNewBean bean);

    void removeStrategyNewBean(StrategyNewBean bean);

    /** The custom indicators of the workspace. */
    List<CustomIndicatorBean> getCustomIndicatorBeans();

    void save(CustomIndicatorBean bean);

    void remove(CustomIndicatorBean bean);

    /** Keeps the plugin's files and active preset. */
    void savePluginBean(PluginBean bean);

    /** The plugins of the workspace, each with the active preset it had. */
    List<PluginBean> getPluginBeans();
}
