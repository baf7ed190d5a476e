package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.api.CalendarFilter;
import com.dalralix.api.IChartObject;
import com.dalralix.api.ICurrency;
import com.dalralix.api.INewsFilter;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFCurrency;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.NewsFilter;
import com.dalralix.charts.persistence.LastUsedIndicatorBean;
import com.dalralix.dds2.greed.gui.AmountUnits;
import com.dalralix.dds2.greed.gui.IAmountUnits;
import com.dalralix.dds2.greed.gui.InstrumentsType;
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
import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * ClientSettingsStorage on java.util.prefs: each value lives at its SettingsNode; collections are
 * kept as entry nodes through SettingsStorageHelper.
 */
public class ClientSettingsStorageImpl implements ClientSettingsStorage {

    private static final String KEY = "Key";
    private static final String VALUE = "Value";
    private static final String INSTRUMENT = "instrument";

    private static final String WHATS_NEW_VERSION = "whatsNewVersion";
    private static final String RELEASE_NOTES_VERSION = "releaseNotesVersion";
    private static final String RELEASE_NOTES_AND_WHATS_NEW_ON = "releaseNotesAndWhatsNewOn";

    private static final String SLIPPAGE = "slippage_";
    private static final String AMOUNT_UNIT = "amountUnit_";
    private static final String MAX_AMOUNT = "maxAmount_";
    private static final String ENTRY_OFFSET = "entryOffset_";
    private static final String STOP_LOSS_OFFSET = "stopLossOffset_";
    private static final String TAKE_PROFIT_OFFSET = "takeProfitOffset_";

    private static final String HDM_EXPORT_DIRECTORY = "exportDirectory";
    private static final String HDM_EXPORT_DATE_FORMAT = "exportDateFormat";
    private static final String HDM_EXPORT_DELIMITER = "exportDelimiter";
    private static final String HDM_EXPORT_FORMAT = "exportFormat";
    private static final String HDM_X = "x";
    private static final String HDM_Y = "y";
    private static final String HDM_WIDTH = "width";
    private static final String HDM_HEIGHT = "height";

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

    private static final String ORDER_VALIDATION_ON = "orderValidationOn";
    private static final String ORDER_NOTIFICATION_ON = "orderNotificationOn";
    private static final String MQL_RESOURCES_VALIDATION = "mqlResourcesValidation";
    private static final String APPLY_SLIPPAGE_MARKET_ORDERS = "applySlippageMarketOrders";
    private static final String APPLY_SLIPPAGE_STOP_ORDERS = "applySlippageStopOrders";
    private static final String APPLY_SLIPPAGE_ALL_MARKET_ORDERS = "applySlippageToAllMarketOrders";
    private static final String APPLY_TIME_VALIDATION_ALL_MARKET_ORDERS = "applyTimeValidationToAllMarketOrders";
    private static final String HDM_VISIBLE = "visible";

    private static final Writer<Entry<Object, Object>> PROPERTY_WRITER = new Writer<Entry<Object, Object>>() {
        @Override
        public void write(Preferences node, Entry<Object, Object> entry) {
            node.put(KEY, String.valueOf(entry.getKey()));
            node.put(VALUE, String.valueOf(entry.getValue()));
        }
    };

    private static final Reader<Entry<Object, Object>> PROPERTY_READER = new Reader<Entry<Object, Object>>() {
        @Override
        public Entry<Object, Object> read(Preferences node) {
            String key = node.get(KEY, null);
            String value = node.get(VALUE, null);
            return new AbstractMap.SimpleEntry<Object, Object>(key, value);
        }
    };

    private final ISettingsStorageHelper helper = new SettingsStorageHelper();

    @Override
    public Properties load(Preferences node) {
        Properties properties = new Properties();
        Map<Object, Object> map = helper.loadMap(node, PROPERTY_READER);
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
        helper.saveCleanMap(node, properties, PROPERTY_WRITER);
    }

    @Override
    public Properties load(UUID id, Preferences widgetsNode) {
        return load(widgetsNode.node(id.toString()));
    }

    @Override
    public void save(UUID id, Properties properties, Preferences widgetsNode) {
        save(properties, widgetsNode.node(id.toString()));
    }

    @Override
    public Preferences getWidgetsNode(String frameId, String containerTitle) {
        return getContainerNode(frameId, containerTitle).node(SettingsNode.WIDGET_SECTION.getTagTitle());
    }

    @Override
    public Preferences getDockingNode(String frameId, String containerTitle) {
        return getContainerNode(frameId, containerTitle).node(SettingsNode.DOCKING_SECTION.getTagTitle());
    }

    private Preferences getContainerNode(String frameId, String containerTitle) {
        return PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS).node(frameId).node(containerTitle);
    }

    @Override
    public List<Instrument> restoreSelectedInstruments() {
        List<String> names = helper.loadList(PreferenceUtils.getNode(SettingsNode.SELECTED_INSTRUMENTS), new Reader<String>() {
            @Override
            public String read(Preferences node) {
                return node.get(INSTRUMENT, null);
            }
        });
        List<Instrument> instruments = new ArrayList<>();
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
        helper.saveCleanSet(PreferenceUtils.getNode(SettingsNode.SELECTED_INSTRUMENTS), instruments, new Writer<Instrument>() {
            @Override
            public void write(Preferences node, Instrument instrument) {
                node.put(INSTRUMENT, instrument.toString());
            }
        });
    }

    @Override
    public String getWhatsNewVersion() {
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
        return workspaceSettings().getBoolean(RELEASE_NOTES_AND_WHATS_NEW_ON, true);
    }

    private static Preferences workspaceSettings() {
        return PreferenceUtils.getNode(SettingsNode.WORKSPACE_SETTINGS);
    }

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
        int x = node.getInt(HDM_X, Integer.MIN_VALUE);
        int y = node.getInt(HDM_Y, Integer.MIN_VALUE);
        return x == Integer.MIN_VALUE || y == Integer.MIN_VALUE ? null : new Point(x, y);
    }

    @Override
    public void saveHDMLocation(Point location) {
        hdm().putInt(HDM_X, location.x);
        hdm().putInt(HDM_Y, location.y);
    }

    @Override
    public Dimension restoreHDMSize() {
        Preferences node = hdm();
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
        String value = workspaceSettings().get(SLIPPAGE + type.name(), null);
        return value == null ? BigDecimal.valueOf(type.getDefaultSlippage()) : new BigDecimal(value);
    }

    @Override
    public IAmountUnits restoreAmountUnit(InstrumentsType type) {
        String name = workspaceSettings().get(AMOUNT_UNIT + type.name(), null);
        try {
            return name == null ? type.getDefaultAmountUnits() : AmountUnits.valueOf(name);
        } catch (IllegalArgumentException e) {
            return type.getDefaultAmountUnits();
        }
    }

    @Override
    public BigDecimal restoreMaxAmount(InstrumentsType type) {
        String value = workspaceSettings().get(MAX_AMOUNT + type.name(), null);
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
        return value == null ? BigDecimal.ZERO : new BigDecimal(value);
    }

    /** Calendar filters live under the calendar's node, news filters under the news wires' node. */
    private static Preferences newsNode(INewsFilter.NewsSource newsSource) {
        return PreferenceUtils.getNode(newsSource == INewsFilter.NewsSource.DJ_LIVE_CALENDAR
            ? SettingsNode.DJ_LIVE_CALENDAR : SettingsNode.DJ_NEWS_WIRES);
    }

    @Override
    public INewsFilter load(INewsFilter.NewsSource newsSource) {
        Preferences node = newsNode(newsSource);
        if (!node.getBoolean(FILTER_SAVED, false)) {
            return null;
        }
        NewsFilter filter;
        if (newsSource == INewsFilter.NewsSource.DJ_LIVE_CALENDAR) {
            CalendarFilter calendarFilter = new CalendarFilter();
            calendarFilter.setType(valueOf(INewsFilter.Type.class, node.get(CALENDAR_TYPE, null)));
            filter = calendarFilter;
        } else {
            MarketNewsFilter marketNewsFilter = new MarketNewsFilter();
            if (nodeExists(node, SELECTED_LANGUAGES)) {
                marketNewsFilter.setSelectedLanguages(loadNames(node, SELECTED_LANGUAGES));
            }
            filter = marketNewsFilter;
        }
        addAll(filter.getCountries(), INewsFilter.Country.class, loadNames(node, COUNTRIES));
        addAll(filter.getMarketSectors(), INewsFilter.MarketSector.class, loadNames(node, MARKET_SECTORS));
        addAll(filter.getStockIndicies(), INewsFilter.StockIndex.class, loadNames(node, STOCK_INDICES));
        addAll(filter.getEventCategories(), INewsFilter.EventCategory.class, loadNames(node, EVENT_CATEGORIES));
        filter.getKeywords().addAll(loadNames(node, KEYWORDS));
        for (String code : loadNames(node, CURRENCIES)) {
            filter.getCurrencies().add(JFCurrency.getInstance(code));
        }
        return filter;
    }

    @Override
    public void save(INewsFilter filter, INewsFilter.NewsSource newsSource) {
        Preferences node = newsNode(newsSource);
        PreferenceUtils.clearNode(node);
        saveNames(node, COUNTRIES, filter.getCountries());
        saveNames(node, MARKET_SECTORS, filter.getMarketSectors());
        saveNames(node, STOCK_INDICES, filter.getStockIndicies());
        saveNames(node, EVENT_CATEGORIES, filter.getEventCategories());
        saveNames(node, KEYWORDS, filter.getKeywords());
        Set<String> currencyCodes = new LinkedHashSet<>();
        for (ICurrency currency : filter.getCurrencies()) {
            currencyCodes.add(currency.getCurrencyCode());
        }
        saveNames(node, CURRENCIES, currencyCodes);
        if (filter.getType() != null) {
            node.put(CALENDAR_TYPE, filter.getType().name());
        }
        if (filter instanceof MarketNewsFilter && ((MarketNewsFilter) filter).getSelectedLanguages() != null) {
            saveNames(node, SELECTED_LANGUAGES, ((MarketNewsFilter) filter).getSelectedLanguages());
        }
        node.putBoolean(FILTER_SAVED, true);
    }

    private void saveNames(Preferences node, String child, Collection<?> values) {
        Set<String> names = new LinkedHashSet<>();
        for (Object value : values) {
            names.add(value instanceof Enum ? ((Enum<?>) value).name() : String.valueOf(value));
        }
        helper.saveCleanSet(node.node(child), names, new Writer<String>() {
            @Override
            public void write(Preferences entryNode, String name) {
                entryNode.put(NAME, name);
            }
        });
    }

    private Set<String> loadNames(Preferences node, String child) {
        Set<String> names = helper.loadSet(node.node(child), new Reader<String>() {
            @Override
            public String read(Preferences entryNode) {
                return entryNode.get(NAME, null);
            }
        });
        return names == null ? new LinkedHashSet<String>() : names;
    }

    private static boolean nodeExists(Preferences node, String child) {
        try {
            return node.nodeExists(child);
        } catch (BackingStoreException e) {
            return false;
        }
    }

    /** Names that no longer stand for a constant are left out. */
    private static <E extends Enum<E>> void addAll(Set<E> target, Class<E> type, Set<String> names) {
        for (String name : names) {
            E value = valueOf(type, name);
            if (value != null) {
                target.add(value);
            }
        }
    }

    private static <E extends Enum<E>> E valueOf(Class<E> type, String name) {
        try {
            return name == null ? null : Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void savePlatformJFTimeZone(JFTimeZone jfTimeZone) {
        workspaceSettings().put(PLATFORM_TIME_ZONE, jfTimeZone.name());
        PlatformTimeZoneManager.setTimeZone(jfTimeZone);
    }

    @Override
    public JFTimeZone restorePlatformJFTimeZone() {
        return valueOf(JFTimeZone.class, workspaceSettings().get(PLATFORM_TIME_ZONE, null));
    }

    private static Preferences lastUsedDrawing(IChartObject drawing) {
        return workspaceSettings().node(LAST_USED_DRAWINGS).node(drawing.getType().name());
    }

    @Override
    public void saveLastUsedDrawingSettings(IChartObject drawing) {
        if (drawing.getColor() != null) {
            lastUsedDrawing(drawing).putInt(COLOR, drawing.getColor().getRGB());
        }
    }

    @Override
    public void restoreLastUsedDrawingSettings(IChartObject drawing) {
        String rgb = lastUsedDrawing(drawing).get(COLOR, null);
        if (rgb != null) {
            drawing.setColor(new Color(Integer.parseInt(rgb), true));
        }
    }

    /** One node per indicator name under LAST_USED_INDICATORS; its parameters are kept as entry nodes. */
    @Override
    public LastUsedIndicatorBean getLastUsedIndicatorByName(String name) {
        Preferences indicators = PreferenceUtils.getNode(SettingsNode.LAST_USED_INDICATORS);
        if (!nodeExists(indicators, name)) {
            return null;
        }
        LastUsedIndicatorBean bean = new LastUsedIndicatorBean();
        bean.setName(name);
        Properties parameters = load(indicators.node(name));
        for (String key : parameters.stringPropertyNames()) {
            bean.getParameters().put(key, parameters.getProperty(key));
        }
        return bean;
    }

    @Override
    public void addLastUsedIndicatorName(LastUsedIndicatorBean bean) {
        Properties parameters = new Properties();
        for (Entry<String, Object> entry : bean.getParameters().entrySet()) {
            if (entry.getValue() != null) {
                parameters.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        save(parameters, PreferenceUtils.getNode(SettingsNode.LAST_USED_INDICATORS).node(bean.getName()));
    }

    @Override
    public void updateLastUsedIndicatorName(LastUsedIndicatorBean bean) {
        if (nodeExists(PreferenceUtils.getNode(SettingsNode.LAST_USED_INDICATORS), bean.getName())) {
            addLastUsedIndicatorName(bean);
        }
    }

    @Override
    public void removeLastUsedIndicatorByName(String name) {
        Preferences indicators = PreferenceUtils.getNode(SettingsNode.LAST_USED_INDICATORS);
        if (nodeExists(indicators, name)) {
            try {
                indicators.node(name).removeNode();
            } catch (BackingStoreException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public boolean restoreOrderValidationOn() {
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
        return hdm().getBoolean(HDM_VISIBLE, true);
    }
}
