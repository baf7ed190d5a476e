/*
 * Saves and restores the client's settings in java.util.prefs nodes: workspace flags and strings,
 * per-instrument-type order defaults, historical data manager export and window state, news and
 * calendar filters, chart periods, alerts, charts with their drawings and indicators, recent
 * workspace files and backups, and strategy, custom indicator and plugin file entries. Most values
 * are plain keys on a node fetched through PreferenceUtils or MainPreferenceNodes each time it is
 * needed. Collections go through the ISettingsStorageHelper as one child node per entry, with
 * small Reader and Writer callbacks for each entry. Stored enum names are read back through a
 * valueOf helper that yields null instead of throwing, and chart periods are flattened to
 * semicolon text by toText and parsed back by toPeriod. Copy-on-write listener lists are told
 * about changes after chart periods, recent workspace files or backups have been written.
 */
package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.api.CalendarFilter;
import com.dalralix.api.IChartObject;
import com.dalralix.api.ICurrency;
import com.dalralix.api.INewsFilter;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFCurrency;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.NewsFilter;
import com.dalralix.api.DataType;
import com.dalralix.api.LineBreakLookback;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;
import com.dalralix.api.TickBarSize;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.api.OfferSide;
import com.dalralix.api.IChart;
import com.dalralix.api.impl.IndicatorWrapper;
import com.dalralix.charts.drawings.ChartObject;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.LastUsedChartBean;
import com.dalralix.api.impl.PluginWrapper;
import com.dalralix.charts.persistence.CustomIndicatorBean;
import com.dalralix.charts.persistence.LastUsedIndicatorBean;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginBean;
import com.dalralix.charts.persistence.OhlcState;
import com.dalralix.dds2.greed.gui.alerts.Alert;
import com.dalralix.dds2.greed.gui.alerts.AlertNotification;
import com.dalralix.dds2.greed.gui.alerts.AlertStatus;
import com.dalralix.dds2.greed.gui.alerts.Condition;
import com.dalralix.dds2.greed.gui.component.alerter.AlertRepeats;
import com.dalralix.dds2.greed.gui.AmountUnits;
import com.dalralix.dds2.greed.gui.IAmountUnits;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.JForexPreferences;
import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.component.dowjones.news.MarketNewsFilter;
import com.dalralix.dds2.greed.gui.settings.helper.ISettingsStorageHelper;
import com.dalralix.dds2.greed.gui.settings.helper.Reader;
import com.dalralix.dds2.greed.gui.settings.helper.SettingsStorageHelper;
import com.dalralix.dds2.greed.gui.settings.helper.Writer;
import com.dalralix.dds2.greed.util.PlatformTimeZoneManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.KeyStroke;

/**
 * ClientSettingsStorage on java.util.prefs: each value lives at its SettingsNode; collections are
 * kept as entry nodes through SettingsStorageHelper.
 */
public class ClientSettingsStorageImpl implements ClientSettingsStorage {

    /**
     * Child keys of each property entry node; PROPERTY_WRITER writes both and PROPERTY_READER
     * reads both back, so the two names must stay paired.
     */
    private static final String KEY = "Key";
    private static final String VALUE = "Value";
    /**
     * Shared key for an instrument's text, used by selected-instrument entries, alerts and the
     * last used chart.
     */
    private static final String INSTRUMENT = "instrument";

    private static final String WHATS_NEW_VERSION = "whatsNewVersion";

    private static final String LAST_SELECTED_INSTRUMENT = "lastSelectedInstrument";
    private static final String RELEASE_NOTES_VERSION = "releaseNotesVersion";
    private static final String RELEASE_NOTES_AND_WHATS_NEW_ON = "releaseNotesAndWhatsNewOn";
    private static final String HOTKEYS = "hotkeys";

    /**
     * Prefixes to which InstrumentsType.name() is appended, so each instrument type gets its own
     * key; for example SLIPPAGE plus a type named X gives the key "slippage_X".
     */
    private static final String SLIPPAGE = "slippage_";
    private static final String AMOUNT_UNIT = "amountUnit_";
    private static final String MAX_AMOUNT = "maxAmount_";
    private static final String ENTRY_OFFSET = "entryOffset_";
    private static final String STOP_LOSS_OFFSET = "stopLossOffset_";
    private static final String TAKE_PROFIT_OFFSET = "takeProfitOffset_";

    /**
     * Keys on the historical data manager node; x and y hold the window location, width and height
     * its size.
     */
    private static final String HDM_EXPORT_DIRECTORY = "exportDirectory";
    private static final String HDM_EXPORT_DATE_FORMAT = "exportDateFormat";
    private static final String HDM_EXPORT_DELIMITER = "exportDelimiter";
    private static final String HDM_EXPORT_FORMAT = "exportFormat";
    private static final String HDM_X = "x";
    private static final String HDM_Y = "y";
    private static final String HDM_WIDTH = "width";
    private static final String HDM_HEIGHT = "height";

    /**
     * Child node names of a news filter node; each collection is a child whose entry nodes hold
     * one NAME value, and FILTER_SAVED marks that a filter was written at all.
     */
    private static final String NAME = "name";
    private static final String FILTER_SAVED = "saved";
    private static final String COUNTRIES = "countries";
    private static final String MARKET_SECTORS = "marketSectors";
    private static final String STOCK_INDICES = "stockIndicies";
    private static final String CURRENCIES = "currencies";
    private static final String EVENT_CATEGORIES = "eventCategories";
    private static final String KEYWORDS = "keywords";
    private static final String SELECTED_LANGUAGES = "selectedLanguages";
    private static final String CALENDAR_TYPE = "type";

    private static final String PLATFORM_TIME_ZONE = "platformTimeZone";
    private static final String LAST_USED_DRAWINGS = "lastUsedDrawings";
    private static final String COLOR = "color";

    /**
     * Boolean workspace flags; each restore method below chooses its own default when the key is
     * absent.
     */
    private static final String ORDER_VALIDATION_ON = "orderValidationOn";
    private static final String ORDER_NOTIFICATION_ON = "orderNotificationOn";
    private static final String MQL_RESOURCES_VALIDATION = "mqlResourcesValidation";
    private static final String APPLY_SLIPPAGE_MARKET_ORDERS = "applySlippageMarketOrders";
    private static final String APPLY_SLIPPAGE_STOP_ORDERS = "applySlippageStopOrders";
    private static final String APPLY_SLIPPAGE_ALL_MARKET_ORDERS = "applySlippageToAllMarketOrders";
    private static final String APPLY_TIME_VALIDATION_ALL_MARKET_ORDERS = "applyTimeValidationToAllMarketOrders";
    private static final String HDM_VISIBLE = "visible";

    /**
     * Both halves are turned into text with String.valueOf, so a property entry is stored as two
     * strings and read back as strings whatever its original types were.
     */
    private static final Writer<Entry<Object, Object>> PROPERTY_WRITER = new Writer<Entry<Object, Object>>() {
        @Override
        public void write(Preferences node, Entry<Object, Object> entry) {
            node.put(KEY, String.valueOf(entry.getKey()));
            node.put(VALUE, String.valueOf(entry.getValue()));
        }
    };

    /**
     * Returns an entry even when a key is missing, holding null for that half; load drops such
     * entries.
     */
    private static final Reader<Entry<Object, Object>> PROPERTY_READER = new Reader<Entry<Object, Object>>() {
        @Override
        public Entry<Object, Object> read(Preferences node) {
            String key = node.get(KEY, null);
            String value = node.get(VALUE, null);
            return new AbstractMap.SimpleEntry<Object, Object>(key, value);
        }
    };

    /**
     * Every collection in this class is stored and loaded through this helper, so its entry-node
     * layout decides what older settings can still be read.
     */
    private final ISettingsStorageHelper helper = new SettingsStorageHelper();
    /**
     * Copy-on-write so saveChartPeriods iterates over a snapshot; a listener added while others
     * are being notified does not disturb the loop.
     */
    private final List<TimeSessionChangeListener> timeSessionChangeListeners = new CopyOnWriteArrayList<>();

    @Override
    public Properties load(Preferences node) {
        // Properties is a Hashtable and throws NullPointerException on a null key or value, hence
        // the filter below.
        Properties properties = new Properties();
        Map<Object, Object> map = helper.loadMap(node, PROPERTY_READER);
        // A null map from the helper gives an empty Properties rather than null.
        if (map != null) {
            for (Entry<Object, Object> entry : map.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    properties.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return properties;
    }

    @Override
    public void save(Properties properties, Preferences node) {
        // The whole Properties object goes to the helper with PROPERTY_WRITER; load reads the same
        // layout back with PROPERTY_READER.
        helper.saveCleanMap(node, properties, PROPERTY_WRITER);
    }

    @Override
    public Properties load(UUID id, Preferences widgetsNode) {
        // Each widget's properties live in a child of the widgets node named by the UUID's string
        // form; save below uses the same name.
        return load(widgetsNode.node(id.toString()));
    }

    @Override
    public void save(UUID id, Properties properties, Preferences widgetsNode) {
        save(properties, widgetsNode.node(id.toString()));
    }

    @Override
    public Preferences getWidgetsNode(String frameId, String containerTitle) {
        // Widgets and docking share one container node and differ only by the section child, so
        // both lie under the same frame and container.
        return getContainerNode(frameId, containerTitle).node(SettingsNode.WIDGET_SECTION.getTagTitle());
    }

    @Override
    public Preferences getDockingNode(String frameId, String containerTitle) {
        return getContainerNode(frameId, containerTitle).node(SettingsNode.DOCKING_SECTION.getTagTitle());
    }

    private Preferences getContainerNode(String frameId, String containerTitle) {
        // Path is FRAME_SETTINGS, then the frame id, then the container title; Preferences.node
        // creates missing nodes on the way.
        return PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS).node(frameId).node(containerTitle);
    }

    @Override
    public List<Instrument> restoreSelectedInstruments() {
        // Each entry node holds one instrument name under INSTRUMENT; entries without it read as
        // null.
        List<String> names = helper.loadList(PreferenceUtils.getNode(SettingsNode.SELECTED_INSTRUMENTS), new Reader<String>() {
            @Override
            public String read(Preferences node) {
                return node.get(INSTRUMENT, null);
            }
        });
        List<Instrument> instruments = new ArrayList<>();
        // Names that Instrument.fromString cannot resolve give null and are skipped, so a removed
        // instrument drops out instead of failing the restore.
        for (String name : names) {
            Instrument instrument = Instrument.fromString(name);
            if (instrument != null) {
                instruments.add(instrument);
            }
        }
        return instruments;
    }

    @Override
    public void saveSelectedInstruments(Set<Instrument> instruments) {
        // Instruments are written with toString and read back with Instrument.fromString, so those
        // two must round-trip.
        helper.saveCleanSet(PreferenceUtils.getNode(SettingsNode.SELECTED_INSTRUMENTS), instruments, new Writer<Instrument>() {
            @Override
            public void write(Preferences node, Instrument instrument) {
                node.put(INSTRUMENT, instrument.toString());
            }
        });
    }

    @Override
    public String restoreLastSelectedInstrument() {
        // With nothing saved, the default instrument's name from GreedContext is returned.
        return workspaceSettings().get(LAST_SELECTED_INSTRUMENT, GreedContext.getDefaultInstrument().getName());
    }

    @Override
    public void saveLastSelectedInstrument(String instrument) {
        // Preferences.put throws NullPointerException on a null value, so null is saved by
        // removing the key; restore then falls back to the default instrument.
        if (instrument == null) {
            workspaceSettings().remove(LAST_SELECTED_INSTRUMENT);
        } else {
            workspaceSettings().put(LAST_SELECTED_INSTRUMENT, instrument);
        }
    }

    @Override
    public String getWhatsNewVersion() {
        // Null when no version was saved yet.
        return workspaceSettings().get(WHATS_NEW_VERSION, null);
    }

    @Override
    public void saveWhatsNewsVersion(String version) {
        workspaceSettings().put(WHATS_NEW_VERSION, version);
    }

    @Override
    public String getReleaseNotesVersion() {
        return workspaceSettings().get(RELEASE_NOTES_VERSION, null);
    }

    @Override
    public void saveReleaseNotesVersion(String version) {
        workspaceSettings().put(RELEASE_NOTES_VERSION, version);
    }

    @Override
    public boolean restoreReleaseNotesAndWhatsNewOn() {
        // Defaults to true, so release notes and what's new stay on until a false value is stored.
        return workspaceSettings().getBoolean(RELEASE_NOTES_AND_WHATS_NEW_ON, true);
    }

    @Override
    public KeyStroke getHotkeyFor(String hotkeyName) {
        // Hotkeys are kept in a HOTKEYS child of the workspace node, one key per hotkey name
        // holding the keystroke text.
        String saved = workspaceSettings().node(HOTKEYS).get(hotkeyName, null);
        // Example: with nothing saved, "hotkey.fullscreen.frame" gives the F11 keystroke, while
        // any other unsaved name passes an empty string to KeyStroke.getKeyStroke.
        return KeyStroke.getKeyStroke(saved != null ? saved : "hotkey.fullscreen.frame".equals(hotkeyName) ? "F11" : "");
    }

    /**
     * Fetched on each call instead of cached, so each access reads whatever node PreferenceUtils
     * currently gives for the workspace settings.
     */
    private static Preferences workspaceSettings() {
        return PreferenceUtils.getNode(SettingsNode.WORKSPACE_SETTINGS);
    }

    /**
     * Same per-call lookup for the historical data manager node.
     */
    private static Preferences hdm() {
        return PreferenceUtils.getNode(SettingsNode.HISTORICAL_DATA_MANAGER);
    }

    @Override
    public String restoreHDMExportDirectory() {
        return hdm().get(HDM_EXPORT_DIRECTORY, null);
    }

    @Override
    public void saveHDMExportDirectory(String directory) {
        hdm().put(HDM_EXPORT_DIRECTORY, directory);
    }

    @Override
    public String restoreHDMExportDateFormat() {
        return hdm().get(HDM_EXPORT_DATE_FORMAT, null);
    }

    @Override
    public void saveHDMExportDateFormat(String dateFormat) {
        hdm().put(HDM_EXPORT_DATE_FORMAT, dateFormat);
    }

    @Override
    public String restoreHDMExportDelimiter() {
        return hdm().get(HDM_EXPORT_DELIMITER, null);
    }

    @Override
    public void saveHDMExportDelimiter(String delimiter) {
        hdm().put(HDM_EXPORT_DELIMITER, delimiter);
    }

    @Override
    public String restoreHDMExportFormat() {
        return hdm().get(HDM_EXPORT_FORMAT, null);
    }

    @Override
    public void saveHDMExportFormat(String format) {
        hdm().put(HDM_EXPORT_FORMAT, format);
    }

    @Override
    public Point restoreHDMLocation() {
        Preferences node = hdm();
        // Integer.MIN_VALUE stands for a missing coordinate; it is not a location a window would
        // be saved at.
        int x = node.getInt(HDM_X, Integer.MIN_VALUE);
        int y = node.getInt(HDM_Y, Integer.MIN_VALUE);
        // Either coordinate missing gives null rather than a half-known point.
        return x == Integer.MIN_VALUE || y == Integer.MIN_VALUE ? null : new Point(x, y);
    }

    @Override
    public void saveHDMLocation(Point location) {
        // The node is fetched twice, once per coordinate; each putInt stores the number as text
        // under its key.
        hdm().putInt(HDM_X, location.x);
        hdm().putInt(HDM_Y, location.y);
    }

    @Override
    public Dimension restoreHDMSize() {
        Preferences node = hdm();
        // -1 marks a missing size; any negative width or height, stored or missing, gives null.
        int width = node.getInt(HDM_WIDTH, -1);
        int height = node.getInt(HDM_HEIGHT, -1);
        return width < 0 || height < 0 ? null : new Dimension(width, height);
    }

    @Override
    public void saveHDMSize(Dimension size) {
        hdm().putInt(HDM_WIDTH, size.width);
        hdm().putInt(HDM_HEIGHT, size.height);
    }

    @Override
    public BigDecimal restoreSlippage(InstrumentsType type) {
        // Unsaved slippage falls back to the type's default; saved text is parsed with new
        // BigDecimal, which throws NumberFormatException on text that is not a number.
        String value = workspaceSettings().get(SLIPPAGE + type.name(), null);
        return value == null ? BigDecimal.valueOf(type.getDefaultSlippage()) : new BigDecimal(value);
    }

    @Override
    public void saveAmountUnit(InstrumentsType type, IAmountUnits amountUnits) {
        workspaceSettings().put(AMOUNT_UNIT + type.name(), amountUnits.getName());
    }

    @Override
    public IAmountUnits restoreAmountUnit(InstrumentsType type) {
        String name = workspaceSettings().get(AMOUNT_UNIT + type.name(), null);
        try {
            // A missing name gives the type's default units, and so does a stored name that no
            // longer matches an AmountUnits constant, through the catch below.
            return name == null ? type.getDefaultAmountUnits() : AmountUnits.valueOf(name);
        } catch (IllegalArgumentException e) {
            return type.getDefaultAmountUnits();
        }
    }

    @Override
    public BigDecimal restoreMaxAmount(InstrumentsType type) {
        String value = workspaceSettings().get(MAX_AMOUNT + type.name(), null);
        // The default maximum follows the restored amount unit, so with no saved maximum, changing
        // the unit changes the maximum that is returned.
        return value == null ? restoreAmountUnit(type).getDefaultMaxAmount() : new BigDecimal(value);
    }

    @Override
    public BigDecimal restoreEntryOffset(InstrumentsType type) {
        return restoreOffset(ENTRY_OFFSET, type);
    }

    @Override
    public BigDecimal restoreStopLossOffset(InstrumentsType type) {
        return restoreOffset(STOP_LOSS_OFFSET, type);
    }

    @Override
    public BigDecimal restoreTakeProfitOffset(InstrumentsType type) {
        return restoreOffset(TAKE_PROFIT_OFFSET, type);
    }

    private static BigDecimal restoreOffset(String key, InstrumentsType type) {
        String value = workspaceSettings().get(key + type.name(), null);
        // Offsets default to zero when nothing is saved for that key and type.
        return value == null ? BigDecimal.ZERO : new BigDecimal(value);
    }

    /** Calendar filters live under the calendar's node, news filters under the news wires' node. */
    private static Preferences newsNode(INewsFilter.NewsSource newsSource) {
        // Only DJ_LIVE_CALENDAR maps to the calendar node; every other source shares the news
        // wires node.
        return PreferenceUtils.getNode(newsSource == INewsFilter.NewsSource.DJ_LIVE_CALENDAR
            ? SettingsNode.DJ_LIVE_CALENDAR : SettingsNode.DJ_NEWS_WIRES);
    }

    @Override
    public INewsFilter load(INewsFilter.NewsSource newsSource) {
        Preferences node = newsNode(newsSource);
        // No saved flag means no filter was saved, reported as null rather than an empty filter.
        if (!node.getBoolean(FILTER_SAVED, false)) {
            return null;
        }
        NewsFilter filter;
        if (newsSource == INewsFilter.NewsSource.DJ_LIVE_CALENDAR) {
            CalendarFilter calendarFilter = new CalendarFilter();
            // A missing or unknown type name leaves the calendar filter's type null.
            calendarFilter.setType(valueOf(INewsFilter.Type.class, node.get(CALENDAR_TYPE, null)));
            filter = calendarFilter;
        } else {
            MarketNewsFilter marketNewsFilter = new MarketNewsFilter();
            // node.node would create the languages child, so existence is checked first; with no
            // saved languages the filter keeps its own initial selection instead of getting an
            // empty set.
            if (nodeExists(node, SELECTED_LANGUAGES)) {
                marketNewsFilter.setSelectedLanguages(loadNames(node, SELECTED_LANGUAGES));
            }
            filter = marketNewsFilter;
        }
        // Names are added into the filter's own sets; names that match no constant of the enum are
        // dropped by addAll.
        addAll(filter.getCountries(), INewsFilter.Country.class, loadNames(node, COUNTRIES));
        addAll(filter.getMarketSectors(), INewsFilter.MarketSector.class, loadNames(node, MARKET_SECTORS));
        addAll(filter.getStockIndicies(), INewsFilter.StockIndex.class, loadNames(node, STOCK_INDICES));
        addAll(filter.getEventCategories(), INewsFilter.EventCategory.class, loadNames(node, EVENT_CATEGORIES));
        // Keywords are free text and are added as stored, with no enum lookup.
        filter.getKeywords().addAll(loadNames(node, KEYWORDS));
        // Currencies are kept by currency code and rebuilt with JFCurrency.getInstance.
        for (String code : loadNames(node, CURRENCIES)) {
            filter.getCurrencies().add(JFCurrency.getInstance(code));
        }
        return filter;
    }

    @Override
    public void save(INewsFilter filter, INewsFilter.NewsSource newsSource) {
        Preferences node = newsNode(newsSource);
        // The node is cleared through PreferenceUtils before the sets are written again.
        PreferenceUtils.clearNode(node);
        saveNames(node, COUNTRIES, filter.getCountries());
        saveNames(node, MARKET_SECTORS, filter.getMarketSectors());
        saveNames(node, STOCK_INDICES, filter.getStockIndicies());
        saveNames(node, EVENT_CATEGORIES, filter.getEventCategories());
        saveNames(node, KEYWORDS, filter.getKeywords());
        // Currencies are reduced to their codes in iteration order; the LinkedHashSet also drops
        // duplicate codes.
        Set<String> currencyCodes = new LinkedHashSet<>();
        for (ICurrency currency : filter.getCurrencies()) {
            currencyCodes.add(currency.getCurrencyCode());
        }
        saveNames(node, CURRENCIES, currencyCodes);
        // The type key is only written when the filter has a type; load then reads null for it.
        if (filter.getType() != null) {
            node.put(CALENDAR_TYPE, filter.getType().name());
        }
        // Languages are only written for a MarketNewsFilter with a non-null selection, matching
        // the nodeExists check in load.
        if (filter instanceof MarketNewsFilter && ((MarketNewsFilter) filter).getSelectedLanguages() != null) {
            saveNames(node, SELECTED_LANGUAGES, ((MarketNewsFilter) filter).getSelectedLanguages());
        }
        // The saved flag is written after all the sets.
        node.putBoolean(FILTER_SAVED, true);
    }

    private void saveNames(Preferences node, String child, Collection<?> values) {
        Set<String> names = new LinkedHashSet<>();
        for (Object value : values) {
            // Enums are stored by name() rather than toString(), because addAll reads them back
            // with Enum.valueOf; any other value, such as a keyword, is stored with
            // String.valueOf.
            names.add(value instanceof Enum ? ((Enum<?>) value).name() : String.valueOf(value));
        }
        // One entry node per distinct name, each holding the text under NAME.
        helper.saveCleanSet(node.node(child), names, new Writer<String>() {
            @Override
            public void write(Preferences entryNode, String name) {
                entryNode.put(NAME, name);
            }
        });
    }

    private Set<String> loadNames(Preferences node, String child) {
        // node.node(child) creates the child if it is missing, so loading an unsaved set still
        // produces an empty child node.
        Set<String> names = helper.loadSet(node.node(child), new Reader<String>() {
            @Override
            public String read(Preferences entryNode) {
                return entryNode.get(NAME, null);
            }
        });
        // A null result from the helper becomes an empty set, so callers can iterate without
        // checks.
        return names == null ? new LinkedHashSet<String>() : names;
    }

    private static boolean nodeExists(Preferences node, String child) {
        try {
            // A backing store failure is reported as the child not existing.
            return node.nodeExists(child);
        } catch (BackingStoreException e) {
            return false;
        }
    }

    /** Names that no longer stand for a constant are left out. */
    private static <E extends Enum<E>> void addAll(Set<E> target, Class<E> type, Set<String> names) {
        // Example: with names {"A", "OLD"} where only A is a constant, target gains A and OLD is
        // ignored.
        for (String name : names) {
            E value = valueOf(type, name);
            if (value != null) {
                target.add(value);
            }
        }
    }

    private static <E extends Enum<E>> E valueOf(Class<E> type, String name) {
        try {
            // A null name gives null without calling Enum.valueOf, which would throw
            // NullPointerException; an unknown name gives null through the catch.
            return name == null ? null : Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void savePlatformJFTimeZone(JFTimeZone jfTimeZone) {
        // Besides storing the zone by name, saving applies it at once through
        // PlatformTimeZoneManager.
        workspaceSettings().put(PLATFORM_TIME_ZONE, jfTimeZone.name());
        PlatformTimeZoneManager.setTimeZone(jfTimeZone);
    }

    @Override
    public JFTimeZone restorePlatformJFTimeZone() {
        // Null both when no zone was saved and when the saved name is no longer a JFTimeZone
        // constant.
        return valueOf(JFTimeZone.class, workspaceSettings().get(PLATFORM_TIME_ZONE, null));
    }

    private static Preferences lastUsedDrawing(IChartObject drawing) {
        // One node per drawing type under LAST_USED_DRAWINGS, so all drawings of one type share
        // the last used colour.
        return workspaceSettings().node(LAST_USED_DRAWINGS).node(drawing.getType().name());
    }

    @Override
    public void saveLastUsedDrawingSettings(IChartObject drawing) {
        // A drawing without a colour leaves the previously saved colour in place.
        if (drawing.getColor() != null) {
            lastUsedDrawing(drawing).putInt(COLOR, drawing.getColor().getRGB());
        }
    }

    @Override
    public void restoreLastUsedDrawingSettings(IChartObject drawing) {
        // putInt stores the number as text, so it is read back as a string and decoded with
        // Integer.parseInt.
        String rgb = lastUsedDrawing(drawing).get(COLOR, null);
        if (rgb != null) {
            // The hasalpha flag keeps transparency; example: a stored -2147483393, which is
            // 0x800000FF, restores blue with alpha 128.
            drawing.setColor(new Color(Integer.parseInt(rgb), true));
        }
    }

    /** One node per indicator name under LAST_USED_INDICATORS; its parameters are kept as entry nodes. */
    @Override
    public LastUsedIndicatorBean getLastUsedIndicatorByName(String name) {
        Preferences indicators = PreferenceUtils.getNode(SettingsNode.LAST_USED_INDICATORS);
        // Null when no node exists for the name, so a missing indicator can be told apart from one
        // with no parameters.
        if (!nodeExists(indicators, name)) {
            return null;
        }
        LastUsedIndicatorBean bean = new LastUsedIndicatorBean();
        bean.setName(name);
        Properties parameters = load(indicators.node(name));
        // Parameters come back as strings whatever type they were saved from.
        for (String key : parameters.stringPropertyNames()) {
            bean.getParameters().put(key, parameters.getProperty(key));
        }
        return bean;
    }

    @Override
    public void addLastUsedIndicatorName(LastUsedIndicatorBean bean) {
        Properties parameters = new Properties();
        for (Entry<String, Object> entry : bean.getParameters().entrySet()) {
            // Null parameter values are skipped because Properties rejects null; every other value
            // is stored as its String.valueOf text.
            if (entry.getValue() != null) {
                parameters.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // The indicator's node is created on demand by node(bean.getName()) and filled through
        // save.
        save(parameters, PreferenceUtils.getNode(SettingsNode.LAST_USED_INDICATORS).node(bean.getName()));
    }

    @Override
    public void updateLastUsedIndicatorName(LastUsedIndicatorBean bean) {
        // Update only rewrites an indicator that already has a node; it never adds a new one.
        if (nodeExists(PreferenceUtils.getNode(SettingsNode.LAST_USED_INDICATORS), bean.getName())) {
            addLastUsedIndicatorName(bean);
        }
    }

    @Override
    public void removeLastUsedIndicatorByName(String name) {
        Preferences indicators = PreferenceUtils.getNode(SettingsNode.LAST_USED_INDICATORS);
        if (nodeExists(indicators, name)) {
            try {
                // A backing store failure while removing is rethrown as an unchecked
                // IllegalStateException.
                indicators.node(name).removeNode();
            } catch (BackingStoreException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public boolean restoreOrderValidationOn() {
        // Order validation and order notifications default to on when no value is stored.
        return workspaceSettings().getBoolean(ORDER_VALIDATION_ON, true);
    }

    @Override
    public boolean restoreOrderNotificationOn() {
        return workspaceSettings().getBoolean(ORDER_NOTIFICATION_ON, true);
    }

    @Override
    public void saveOrderNotificationOn(boolean on) {
        workspaceSettings().putBoolean(ORDER_NOTIFICATION_ON, on);
    }

    @Override
    public boolean getMqlResourcesValidation() {
        return workspaceSettings().getBoolean(MQL_RESOURCES_VALIDATION, true);
    }

    @Override
    public void setMqlResourcesValidation(boolean on) {
        workspaceSettings().putBoolean(MQL_RESOURCES_VALIDATION, on);
    }

    @Override
    public boolean restoreApplySlippageMarketOrders() {
        // The slippage and time validation switches below default to off when no value is stored.
        return workspaceSettings().getBoolean(APPLY_SLIPPAGE_MARKET_ORDERS, false);
    }

    @Override
    public boolean restoreApplySlippageStopOrders() {
        return workspaceSettings().getBoolean(APPLY_SLIPPAGE_STOP_ORDERS, false);
    }

    @Override
    public boolean restoreApplySlippageToAllMarketOrders() {
        return workspaceSettings().getBoolean(APPLY_SLIPPAGE_ALL_MARKET_ORDERS, false);
    }

    @Override
    public boolean restoreApplyTimeValidationToAllMarketOrders() {
        return workspaceSettings().getBoolean(APPLY_TIME_VALIDATION_ALL_MARKET_ORDERS, false);
    }

    @Override
    public boolean restoreHDMVisibility() {
        // The historical data manager counts as visible until false is stored.
        return hdm().getBoolean(HDM_VISIBLE, true);
    }

    /**
     * CHART_PERIODS holds all saved periods as one string, one toText line per period.
     */
    private static final String CHART_PERIODS = "chartPeriods";
    private static final String ALERT_EVENT = "alertEvent";
    private static final String ALERT_SOUND = "alertSound";
    private static final String ALERT_REPEATS = "alertRepeats";

    private static Preferences periodSettings() {
        return PreferenceUtils.getNode(SettingsNode.PERIOD_SETTINGS);
    }

    private static Preferences alerts() {
        return PreferenceUtils.getNode(SettingsNode.JFOREX_ALERTS);
    }

    @Override
    public String restore(ChartSettings.Option option) {
        // Each chart option is stored under its enum name; null when unset.
        return periodSettings().get(option.name(), null);
    }

    @Override
    public void save(ChartSettings.Option option, String value) {
        // A null value removes the key, since Preferences.put rejects null.
        if (value == null) {
            periodSettings().remove(option.name());
        } else {
            periodSettings().put(option.name(), value);
        }
    }

    /** A period as "dataType;period;priceRange;reversalAmount;tickBarSize;lineBreakLookback". */
    private static String toText(JForexPeriod period) {
        // Absent parts become empty fields, so every text has six fields; the data type is written
        // with its string form and read back with DataType.valueOf, so those two must agree.
        return period.getDataType() + ";"
            + (period.getPeriod() == null ? "" : ChartSettings.Option.convertPeriodToString(period.getPeriod())) + ";"
            + (period.getPriceRange() == null ? "" : period.getPriceRange().getPipCount()) + ";"
            + (period.getReversalAmount() == null ? "" : period.getReversalAmount().getAmount()) + ";"
            + (period.getTickBarSize() == null ? "" : period.getTickBarSize().getSize()) + ";"
            + (period.getLineBreakLookback() == null ? "" : period.getLineBreakLookback().getNumOfLines());
    }

    /** The period of toText; null for text that is none. */
    private static JForexPeriod toPeriod(String text) {
        // The -1 limit keeps trailing empty fields; without it "X;p;;;;" would split to two parts
        // and parts[2] would throw. Null text gives an empty array, and parts[0] then throws.
        String[] parts = text == null ? new String[0] : text.split(";", -1);
        try {
            // Any failure, such as too few fields, an unknown data type or a non-numeric count, is
            // caught below and gives null instead of an exception.
            return new JForexPeriod(DataType.valueOf(parts[0]),
                ChartSettings.Option.convertStringToPeriod(parts[1].isEmpty() ? null : parts[1]),
                parts[2].isEmpty() ? null : PriceRange.valueOf(Integer.parseInt(parts[2])),
                parts[3].isEmpty() ? null : ReversalAmount.valueOf(Integer.parseInt(parts[3])),
                parts[4].isEmpty() ? null : TickBarSize.valueOf(Integer.parseInt(parts[4])),
                parts[5].isEmpty() ? null : LineBreakLookback.valueOf(Integer.parseInt(parts[5])));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** One period a line; the usual time periods when none were saved. */
    @Override
    public List<JForexPeriod> restoreChartPeriods() {
        // Null means the periods were never saved and gives the default list; a saved empty string
        // is not null and restores as an empty list, since its single empty line fails to parse.
        String text = periodSettings().get(CHART_PERIODS, null);
        List<JForexPeriod> periods = new ArrayList<>();
        if (text == null) {
            // The defaults are ten periods from tick up to monthly, in this order.
            for (Period period : new Period[] {Period.TICK, Period.ONE_MIN, Period.FIVE_MINS, Period.FIFTEEN_MINS,
                Period.THIRTY_MINS, Period.ONE_HOUR, Period.FOUR_HOURS, Period.DAILY, Period.WEEKLY, Period.MONTHLY}) {
                // Tick uses the TICKS data type; every other default period is a time period
                // aggregation.
                periods.add(new JForexPeriod(period == Period.TICK ? DataType.TICKS : DataType.TIME_PERIOD_AGGREGATION,
                    period));
            }
            return periods;
        }
        // Lines that toPeriod cannot parse are dropped, so one bad line does not lose the others.
        for (String line : text.split("\n")) {
            JForexPeriod period = toPeriod(line);
            if (period != null) {
                periods.add(period);
            }
        }
        return periods;
    }

    @Override
    public void saveChartPeriods(List<JForexPeriod> periods) {
        StringBuilder text = new StringBuilder();
        for (JForexPeriod period : periods) {
            // Lines are joined with a newline between them and none at the end.
            text.append(text.length() == 0 ? "" : "\n").append(toText(period));
        }
        periodSettings().put(CHART_PERIODS, text.toString());
        // Listeners are told only after the text is stored, so any of them that reads the periods
        // back sees the new list.
        for (TimeSessionChangeListener listener : timeSessionChangeListeners) {
            listener.periodsChanged();
        }
        // ChartSettings is notified after the local listeners, with the list as passed in rather
        // than as re-read.
        ChartSettings.firePeriodSettingsChanged(periods);
    }

    @Override
    public void addTimeSessionChangeListener(TimeSessionChangeListener listener) {
        timeSessionChangeListeners.add(listener);
    }

    @Override
    public List<JForexPeriod> sortChartPeriods(List<JForexPeriod> periods) {
        // The input list is copied before sorting, so the caller's order stays untouched; the
        // order is JForexPeriod's natural ordering.
        List<JForexPeriod> sorted = new ArrayList<>(periods);
        Collections.sort(sorted);
        return sorted;
    }

    @Override
    public List<Alert> restoreAllAlerts() {
        List<Alert> list = new ArrayList<>();
        Preferences alerts = alerts();
        // One child node per alert; each is parsed on its own so one bad node does not stop the
        // rest.
        for (String name : PreferenceUtils.getChildrenNames(alerts)) {
            Preferences node = alerts.node(name);
            try {
                String price = node.get("price", null);
                // A missing condition makes Condition.valueOf throw on null and the alert is
                // skipped; a missing id reads as 0.
                Alert alert = new Alert(node.getLong("id", 0), Instrument.fromString(node.get(INSTRUMENT, null)),
                    Condition.valueOf(node.get("condition", null)), price == null ? null : new BigDecimal(price));
                // Status defaults to ACTIVE when none was saved.
                alert.setStatus(AlertStatus.valueOf(node.get("status", AlertStatus.ACTIVE.name())));
                alert.setComment(node.get("comment", null));
                String completedPrice = node.get("completedPrice", null);
                // A completed time of 0 means not completed; saveAlert writes 0 for a null time,
                // so the two agree.
                long completedTime = node.getLong("completedTime", 0);
                alert.setCompleted(completedTime == 0 ? null : new Date(completedTime),
                    completedPrice == null ? null : new BigDecimal(completedPrice));
                // Cleared after all the setters run, so a freshly restored alert carries no
                // changed flag.
                alert.setChanged(false);
                list.add(alert);
            } catch (RuntimeException e) {
                // an alert that does not parse is left out
            }
        }
        return list;
    }

    @Override
    public void saveAlert(Alert alert) {
        // The alert's node is named by its hashCode in decimal; saving again with the same hash
        // overwrites that node, and removeAlert expects this same text.
        Preferences node = alerts().node(String.valueOf(alert.hashCode()));
        node.putLong("id", alert.getId());
        node.put(INSTRUMENT, alert.getInstrument().toString());
        node.put("condition", alert.getCondition().name());
        // Null optional fields remove their keys, so a cleared price or comment does not leave the
        // old value behind.
        putOrRemove(node, "price", alert.getPrice());
        node.put("status", alert.getStatus().name());
        putOrRemove(node, "comment", alert.getComment());
        node.putLong("completedTime", alert.getCompletedTime() == null ? 0 : alert.getCompletedTime().getTime());
        putOrRemove(node, "completedPrice", alert.getCompletedPrice());
    }

    /**
     * Values are stored with toString; readers parse them back with new BigDecimal, new URL or
     * valueOf as fits each key.
     */
    private static void putOrRemove(Preferences node, String key, Object value) {
        if (value == null) {
            node.remove(key);
        } else {
            node.put(key, value.toString());
        }
    }

    @Override
    public void removeAlert(String hash) {
        try {
            // The node is only removed when present; a backing store failure is ignored.
            if (alerts().nodeExists(hash)) {
                alerts().node(hash).removeNode();
            }
        } catch (BackingStoreException e) {
            // nothing kept to remove
        }
    }

    @Override
    public AlertNotification restoreAlertEvent() {
        // Defaults to SOUND_AND_POPUP when unset; a stored name that no longer matches a constant
        // gives null.
        return valueOf(AlertNotification.class, alerts().get(ALERT_EVENT, AlertNotification.SOUND_AND_POPUP.name()));
    }

    @Override
    public void saveAlertEvent(AlertNotification alertEvent) {
        alerts().put(ALERT_EVENT, alertEvent.name());
    }

    @Override
    public URL restoreAlertSound() {
        String sound = alerts().get(ALERT_SOUND, null);
        try {
            // A stored text that is not a valid URL gives null, the same as no sound.
            return sound == null ? null : new URL(sound);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    @Override
    public void saveAlertSound(URL alertSound) {
        putOrRemove(alerts(), ALERT_SOUND, alertSound);
    }

    @Override
    public AlertRepeats restoreAlertRepeats() {
        // Falls back to ONCE both when unset and when the stored name is unknown.
        AlertRepeats repeats = valueOf(AlertRepeats.class, alerts().get(ALERT_REPEATS, AlertRepeats.ONCE.name()));
        return repeats == null ? AlertRepeats.ONCE : repeats;
    }

    @Override
    public void saveAlertRepeats(AlertRepeats alertRepeats) {
        alerts().put(ALERT_REPEATS, alertRepeats.name());
    }

    // ---- workspace files and backups

    private static final String RECENT_WORKSPACES_NODE = "recentWorkspaceFiles";
    /**
     * Recent files are kept under keys file0, file1 and so on, newest first.
     */
    private static final String RECENT_WORKSPACE = "file";
    /**
     * At most ten paths are written back; older ones are dropped.
     */
    private static final int RECENT_WORKSPACES_MAX = 10;
    private static final String BACKUP_PREFIX = "workspace_";
    private static final String BACKUP_SUFFIX = ".xml";

    /**
     * Copy-on-write lists, so listeners can be added while a notification loop runs.
     */
    private final List<FileListChangeListener<String>> recentWorkspaceListeners = new CopyOnWriteArrayList<>();
    private final List<FileListChangeListener<Long>> backupListeners = new CopyOnWriteArrayList<>();

    /** Kept beside the workspace, not in it, so that a workspace file carries no list of files. */
    private static Preferences recentWorkspacesNode() {
        // The recent list hangs directly under the user root rather than under a workspace node.
        return MainPreferenceNodes.getUserRoot().node(RECENT_WORKSPACES_NODE);
    }

    @Override
    public List<String> getRecentWorkspaceFiles() {
        Preferences node = recentWorkspacesNode();
        List<String> files = new ArrayList<>();
        // Keys are read in order until the first missing one, so a gap ends the list early.
        for (int i = 0; node.get(RECENT_WORKSPACE + i, null) != null; i++) {
            files.add(node.get(RECENT_WORKSPACE + i, null));
        }
        return files;
    }

    @Override
    public void addRecentWorkspaceFileListChangeListener(FileListChangeListener<String> listener) {
        // A new listener is called right away with the current list, before any later change.
        recentWorkspaceListeners.add(listener);
        listener.fileListChanged(getRecentWorkspaceFiles());
    }

    @Override
    public void addRecentWorkspaceFile(File file) {
        List<String> files = getRecentWorkspaceFiles();
        // Moves the file to the front; example: [a, b, c] plus b gives [b, a, c], and a new path d
        // gives [d, a, b, c].
        files.remove(file.getAbsolutePath());
        files.add(0, file.getAbsolutePath());
        Preferences node = recentWorkspacesNode();
        // The node is cleared first, then rewritten as contiguous keys from file0, so a shortened
        // list leaves no stale keys.
        PreferenceUtils.clearNode(node);
        for (int i = 0; i < files.size() && i < RECENT_WORKSPACES_MAX; i++) {
            node.put(RECENT_WORKSPACE + i, files.get(i));
        }
        // Listeners receive the list re-read from preferences, which reflects the ten-entry cap.
        List<String> recent = getRecentWorkspaceFiles();
        for (FileListChangeListener<String> listener : recentWorkspaceListeners) {
            listener.fileListChanged(recent);
        }
    }

    @Override
    public void addBackupFileListChangeListener(FileListChangeListener<Long> listener) {
        backupListeners.add(listener);
        listener.fileListChanged(getMyWorkspaceBackupFilesLastModifiedDates());
    }

    private static File getBackupFolder() {
        // Backups are kept in a "backups" folder inside the platform's store folder.
        return new File(JForexPreferences.getStoreFolder(), "backups");
    }

    private static File[] getBackupFiles() {
        // Only files named workspace_*.xml count as backups; listFiles returns null when the
        // folder is missing or unreadable, which gives an empty array.
        File[] files = getBackupFolder().listFiles((dir, name) -> name.startsWith(BACKUP_PREFIX) && name.endsWith(BACKUP_SUFFIX));
        return files == null ? new File[0] : files;
    }

    @Override
    public List<Long> getMyWorkspaceBackupFilesLastModifiedDates() {
        List<Long> dates = new ArrayList<>();
        // Backups are identified by their last-modified time, not by file name.
        for (File file : getBackupFiles()) {
            dates.add(file.lastModified());
        }
        // Newest backups first.
        dates.sort(Collections.reverseOrder());
        return dates;
    }

    @Override
    public String getValidBackupName(Long backupDate) {
        // A readable date name is only given when a backup with exactly that last-modified time
        // exists; otherwise null.
        return getWorkspaceBackupFile(backupDate) == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(backupDate));
    }

    @Override
    public File getWorkspaceBackupFile(Long backupDate) {
        for (File file : getBackupFiles()) {
            // The first file whose last-modified time equals the date wins; a null date never
            // matches.
            if (backupDate != null && file.lastModified() == backupDate) {
                return file;
            }
        }
        return null;
    }

    @Override
    public void createWorkspaceBackup(Preferences workspaceNode) throws IOException, BackingStoreException {
        // Creates the backups folder and any missing parents; already existing folders are fine.
        Files.createDirectories(getBackupFolder().toPath());
        // The current milliseconds go into the name, but lookups later go by the file's
        // last-modified time.
        File file = new File(getBackupFolder(), BACKUP_PREFIX + System.currentTimeMillis() + BACKUP_SUFFIX);
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            // exportSubtree writes the node and all its descendants as preferences XML;
            // try-with-resources closes the stream even when the export fails.
            workspaceNode.exportSubtree(out);
        }
        // Listeners get the refreshed, newest-first list only after the file is written and
        // closed.
        List<Long> dates = getMyWorkspaceBackupFilesLastModifiedDates();
        for (FileListChangeListener<Long> listener : backupListeners) {
            listener.fileListChanged(dates);
        }
    }

    private static final String INSTRUMENTS = "instruments";
    private static final String JFOREX_PERIOD = "jForexPeriod";
    private static final String OFFER_SIDE = "offerSide";
    private static final String CUSTOM_TITLE = "customTitle";
    private static final String AUTO_SHIFT = "autoShift";
    private static final String CHART_SHIFT = "chartShift";
    private static final String OHLC_STATE = "ohlcState";
    private static final String TOOLBAR_VISIBLE = "toolbarVisible";
    private static final String LAST_USED_CHART = "lastUsedChart";

    /**
     * Each chart lives in a child of the CHARTS node named by its id in decimal.
     */
    private static Preferences chart(int chartId) {
        return PreferenceUtils.getNode(SettingsNode.CHARTS).node(String.valueOf(chartId));
    }

    /** The chart kept under its id, or null when none is. */
    @Override
    public ChartBean getChartBean(int chartId) {
        Preferences node = chart(chartId);
        // A chart whose period text is missing or fails to parse is reported as absent.
        JForexPeriod period = toPeriod(node.get(JFOREX_PERIOD, null));
        String names = node.get(INSTRUMENTS, null);
        if (period == null || names == null) {
            return null;
        }
        List<Instrument> instruments = new ArrayList<>();
        // Instruments are stored comma separated; unparsable names are skipped, and the first
        // remaining one becomes the chart's main instrument.
        for (String name : names.split(",")) {
            Instrument instrument = Instrument.fromString(name);
            if (instrument != null) {
                instruments.add(instrument);
            }
        }
        // No usable instrument means no chart is returned.
        if (instruments.isEmpty()) {
            return null;
        }
        // The offer side defaults to BID when unset; an unknown stored name passes null.
        ChartBean chartBean = new ChartBean(chartId, instruments.get(0), period,
            valueOf(OfferSide.class, node.get(OFFER_SIDE, OfferSide.BID.name())));
        chartBean.setInstruments(instruments.toArray(new Instrument[0]));
        chartBean.setCustomTitle(node.get(CUSTOM_TITLE, null));
        chartBean.setAutoShiftActive(node.getBoolean(AUTO_SHIFT, true));
        // With no saved shift the bean keeps its own current value.
        chartBean.setChartShiftInPx(node.getInt(CHART_SHIFT, chartBean.getChartShiftInPx()));
        OhlcState ohlcState = valueOf(OhlcState.class, node.get(OHLC_STATE, null));
        // A missing or unknown OHLC state becomes DISABLED.
        chartBean.setOhlcState(ohlcState == null ? OhlcState.DISABLED : ohlcState);
        chartBean.setWidgetToolbarVisible(node.getBoolean(TOOLBAR_VISIBLE, true));
        return chartBean;
    }

    @Override
    public void saveChartBean(ChartBean chartBean) {
        Preferences node = chart(chartBean.getId());
        StringBuilder names = new StringBuilder();
        for (Instrument instrument : chartBean.getInstruments()) {
            // Example: instruments A and B give the text "A,B", using each instrument's string
            // form that Instrument.fromString reads back.
            names.append(names.length() == 0 ? "" : ",").append(instrument);
        }
        node.put(INSTRUMENTS, names.toString());
        node.put(JFOREX_PERIOD, toText(chartBean.getJForexPeriod()));
        // A null offer side removes the key, so getChartBean then falls back to BID.
        putOrRemove(node, OFFER_SIDE, chartBean.getOfferSide());
        putOrRemove(node, CUSTOM_TITLE, chartBean.getCustomTitle());
        node.putBoolean(AUTO_SHIFT, chartBean.getAutoShiftActiveAsBoolean());
        node.putInt(CHART_SHIFT, chartBean.getChartShiftInPx());
        putOrRemove(node, OHLC_STATE, chartBean.getOhlcState());
        node.putBoolean(TOOLBAR_VISIBLE, chartBean.isWidgetToolbarVisible());
    }

    @Override
    public void removeChartBean(int chartId) {
        // The chart's node is cleared through PreferenceUtils rather than removed.
        PreferenceUtils.clearNode(chart(chartId));
    }

    @Override
    public LastUsedChartBean getLastUsedChartBean() {
        Preferences node = workspaceSettings().node(LAST_USED_CHART);
        // The instrument is read with an empty string when unset.
        Instrument instrument = Instrument.fromString(node.get(INSTRUMENT, ""));
        JForexPeriod period = toPeriod(node.get(JFOREX_PERIOD, null));
        // Null when the instrument or the period cannot be rebuilt.
        if (instrument == null || period == null) {
            return null;
        }
        LastUsedChartBean bean = new LastUsedChartBean();
        bean.setInstrument(instrument);
        bean.setJForexPeriod(period);
        bean.setOfferSide(valueOf(OfferSide.class, node.get(OFFER_SIDE, OfferSide.BID.name())));
        return bean;
    }

    @Override
    public void saveLastUsedChartBean(LastUsedChartBean bean) {
        Preferences node = workspaceSettings().node(LAST_USED_CHART);
        node.put(INSTRUMENT, String.valueOf(bean.getInstrument()));
        node.put(JFOREX_PERIOD, toText(bean.getJForexPeriod()));
        putOrRemove(node, OFFER_SIDE, bean.getOfferSide());
    }

    private static final String DRAWINGS = "drawings";
    private static final String INDICATORS = "indicators";

    /** The plain drawings kept for the chart, each with its kind, anchor points and colour; null when none were kept. */
    @Override
    public List<IChartObject> getDrawingsFor(int chartId) {
        // Null means no drawings node at all; an existing node whose entries all fail to parse
        // gives an empty list instead.
        if (!nodeExists(chart(chartId), DRAWINGS)) {
            return null;
        }
        Preferences drawings = chart(chartId).node(DRAWINGS);
        List<IChartObject> list = new ArrayList<>();
        for (String name : PreferenceUtils.getChildrenNames(drawings)) {
            Preferences node = drawings.node(name);
            try {
                // Times and prices are parallel comma lists; an empty stored value splits to one
                // empty string, which then fails to parse and drops the drawing.
                String[] times = node.get("times", "").split(",");
                String[] prices = node.get("prices", "").split(",");
                // Both arrays are sized from their own lists, but the loop runs over the times, so
                // fewer prices than times throws and the drawing is left out.
                long[] t = new long[times.length];
                double[] p = new double[prices.length];
                // Example: times "100,200" with prices "1.5,1.6" give two anchor points, (100,
                // 1.5) and (200, 1.6).
                for (int i = 0; i < t.length; i++) {
                    t[i] = Long.parseLong(times[i]);
                    p[i] = Double.parseDouble(prices[i]);
                }
                // The key falls back to the node's own name, and an unknown or missing type makes
                // valueOf throw, which skips the drawing.
                ChartObject drawing = new ChartObject(node.get("key", name), IChart.Type.valueOf(node.get("type", null)), t, p);
                // Colour defaults to blue when none is stored; the alpha channel is kept.
                drawing.setColor(new Color(node.getInt(COLOR, Color.BLUE.getRGB()), true));
                drawing.setGlobal(node.getBoolean("global", false));
                list.add(drawing);
            } catch (RuntimeException e) {
                // a drawing that does not parse is left out
            }
        }
        return list;
    }

    @Override
    public void saveDrawings(int chartId, List<IChartObject> drawings) {
        Preferences node = chart(chartId).node(DRAWINGS);
        // The node is cleared and the drawings are renumbered from 0 in list order, so each save
        // replaces the previous set.
        PreferenceUtils.clearNode(node);
        int index = 0;
        for (IChartObject drawing : drawings) {
            // Only objects whose class is exactly ChartObject are written; subclasses and other
            // IChartObject types are not stored here, and they use no index number.
            if (drawing.getClass() == ChartObject.class) {
                ChartObject chartObject = (ChartObject) drawing;
                Preferences child = node.node(String.valueOf(index++));
                child.put("key", chartObject.getKey());
                child.put("type", chartObject.getType().name());
                StringBuilder times = new StringBuilder();
                StringBuilder prices = new StringBuilder();
                // Times and prices are written pairwise over the length of the times array,
                // matching how getDrawingsFor reads them.
                for (int i = 0; i < chartObject.getTimes().length; i++) {
                    times.append(i == 0 ? "" : ",").append(chartObject.getTimes()[i]);
                    prices.append(i == 0 ? "" : ",").append(chartObject.getPrices()[i]);
                }
                child.put("times", times.toString());
                child.put("prices", prices.toString());
                // Stored as an ARGB int, so transparency survives the round trip.
                child.putInt(COLOR, chartObject.getColor().getRGB());
                child.putBoolean("global", chartObject.isGlobal());
            }
        }
    }

    /** The indicators kept for the chart by id and name; null when none were kept. */
    @Override
    public List<IndicatorWrapper> getIndicatorWrappers(int chartId) {
        // Null when no indicators node exists, as opposed to an empty list for a node with no
        // children.
        if (!nodeExists(chart(chartId), INDICATORS)) {
            return null;
        }
        Preferences indicators = chart(chartId).node(INDICATORS);
        List<IndicatorWrapper> list = new ArrayList<>();
        for (String name : PreferenceUtils.getChildrenNames(indicators)) {
            Preferences node = indicators.node(name);
            // A missing id reads as 0 and a missing name falls back to the child node's name.
            list.add(new IndicatorWrapper(node.getInt("id", 0), node.get(NAME, name)));
        }
        return list;
    }

    @Override
    public void saveIndicatorWrappers(int chartId, List<IndicatorWrapper> indicatorWrappers) {
        Preferences node = chart(chartId).node(INDICATORS);
        // Cleared and renumbered from 0, so the stored order follows the list.
        PreferenceUtils.clearNode(node);
        int index = 0;
        for (IndicatorWrapper indicatorWrapper : indicatorWrappers) {
            Preferences child = node.node(String.valueOf(index++));
            child.putInt("id", indicatorWrapper.getId());
            child.put(NAME, indicatorWrapper.getName());
        }
    }

    // ---- own strategies, custom indicators and plugins of the workspace tree

    private static final String STRATEGIES_NODE = "strategies";
    /**
     * Strategies, custom indicators and plugins each have their own node directly under the user
     * root, with one child per numeric id.
     */
    private static final String CUSTOM_INDICATORS_NODE = "customIndicators";
    private static final String PLUGINS_NODE = "plugins";
    private static final String SOURCE = "source";
    private static final String BINARY = "binary";
    private static final String ACTIVE_PRESET = "activePreset";

    /**
     * Looked up on each call under the user root, beside the workspace rather than inside it.
     */
    private static Preferences servicesNode(String name) {
        return MainPreferenceNodes.getUserRoot().node(name);
    }

    /**
     * Paths are stored with File.getPath; a null file removes its key.
     */
    private static void putFiles(Preferences node, File source, File binary) {
        putOrRemove(node, SOURCE, source == null ? null : source.getPath());
        putOrRemove(node, BINARY, binary == null ? null : binary.getPath());
    }

    /**
     * Null when no path is stored, else a File for the stored path, which may not exist on disk.
     */
    private static File file(Preferences node, String key) {
        String path = node.get(key, null);
        return path == null ? null : new File(path);
    }

    /**
     * A backing store failure while listing children is rethrown unchecked, so the whole listing
     * fails instead of returning a partial list.
     */
    private static String[] children(Preferences node) {
        try {
            return node.childrenNames();
        } catch (BackingStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public List<StrategyNewBean> getStrategyNewBeans(boolean loadPacks) {
        List<StrategyNewBean> beans = new ArrayList<>();
        Preferences strategies = servicesNode(STRATEGIES_NODE);
        // Child names are the ids; Integer.valueOf throws NumberFormatException for a child whose
        // name is not numeric.
        for (String id : children(strategies)) {
            Preferences node = strategies.node(id);
            StrategyNewBean bean = new StrategyNewBean();
            // The id comes from the node's name, not from a stored key.
            bean.setId(Integer.valueOf(id));
            bean.setName(node.get(NAME, id));
            bean.setSourceFile(file(node, SOURCE));
            bean.setBinaryFile(file(node, BINARY));
            // With loadPacks, a strategy whose bean has no runnable is skipped entirely; the
            // others also get their presets loaded.
            if (loadPacks) {
                if (bean.getJFRunnable() == null) {
                    continue;
                }
                // Presets are only loaded when packs are requested and the bean has a runnable.
                bean.loadPresets();
            }
            beans.add(bean);
        }
        return beans;
    }

    @Override
    public void saveStrategyNewBean(StrategyNewBean bean) {
        // The node is created on demand from the bean's id; existing keys not written here stay as
        // they were.
        Preferences node = servicesNode(STRATEGIES_NODE).node(String.valueOf(bean.getId()));
        putOrRemove(node, NAME, bean.getName());
        putFiles(node, bean.getSourceFile(), bean.getBinaryFile());
    }

    @Override
    public void removeStrategyNewBean(StrategyNewBean bean) {
        try {
            // Removing a strategy drops its whole node; a backing store failure is rethrown
            // unchecked.
            servicesNode(STRATEGIES_NODE).node(String.valueOf(bean.getId())).removeNode();
        } catch (BackingStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public List<CustomIndicatorBean> getCustomIndicatorBeans() {
        List<CustomIndicatorBean> beans = new ArrayList<>();
        Preferences indicators = servicesNode(CUSTOM_INDICATORS_NODE);
        for (String id : children(indicators)) {
            Preferences node = indicators.node(id);
            // Each custom indicator is rebuilt from its numeric node name and its two stored
            // paths.
            beans.add(new CustomIndicatorBean(Integer.parseInt(id), file(node, SOURCE), file(node, BINARY)));
        }
        return beans;
    }

    @Override
    public void save(CustomIndicatorBean bean) {
        Preferences node = servicesNode(CUSTOM_INDICATORS_NODE).node(String.valueOf(bean.getId()));
        // The bean's full file names are stored as given, and null names remove their keys.
        putOrRemove(node, SOURCE, bean.getSourceFullFileName());
        putOrRemove(node, BINARY, bean.getBinaryFullFileName());
    }

    @Override
    public void remove(CustomIndicatorBean bean) {
        try {
            servicesNode(CUSTOM_INDICATORS_NODE).node(String.valueOf(bean.getId())).removeNode();
        } catch (BackingStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void savePluginBean(PluginBean bean) {
        if (bean.isPluginExample()) {
            return; // a plugin built into the platform is not kept in the settings
        }
        // Plugins other than the built-in example are keyed by their id under the plugins node.
        Preferences node = servicesNode(PLUGINS_NODE).node(String.valueOf(bean.getId()));
        putOrRemove(node, NAME, bean.getName());
        putFiles(node, bean.getSourceFile(), bean.getBinaryFile());
        // The active preset is stored by its id's text form, or removed when no preset is active;
        // getPluginBeans passes that raw text back.
        putOrRemove(node, ACTIVE_PRESET, bean.getActivePreset() == null ? null : bean.getActivePreset().getId());
    }

    @Override
    public List<PluginBean> getPluginBeans() {
        List<PluginBean> beans = new ArrayList<>();
        Preferences plugins = servicesNode(PLUGINS_NODE);
        for (String id : children(plugins)) {
            Preferences node = plugins.node(id);
            PluginWrapper wrapper = new PluginWrapper();
            wrapper.setSourceFile(file(node, SOURCE));
            wrapper.setBinaryFile(file(node, BINARY));
            // The wrapper only carries the two files; the bean gets the numeric id and the stored
            // preset id, which is null when none was saved.
            beans.add(new PluginBean(wrapper, Integer.parseInt(id), node.get(ACTIVE_PRESET, null)));
        }
        return beans;
    }
}
