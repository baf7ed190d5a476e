package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.api.IChartObject;
import com.dalralix.api.INewsFilter;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFTimeZone;
import com.dalralix.charts.persistence.LastUsedIndicatorBean;
import com.dalralix.dds2.greed.gui.IAmountUnits;
import com.dalralix.dds2.greed.gui.InstrumentsType;

import java.awt.Dimension;
import java.awt.Point;
import java.math.BigDecimal;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.prefs.Preferences;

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

    String getWhatsNewVersion();

    void saveWhatsNewsVersion(String version);

    String getReleaseNotesVersion();

    void saveReleaseNotesVersion(String version);

    /** Whether the release notes and what's new are shown at the start; true unless set off. */
    boolean restoreReleaseNotesAndWhatsNewOn();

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
}
