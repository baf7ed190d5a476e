/*
 * Hosts one chart panel as a dockable widget and keeps it in step with a ChartBean, the toolbar,
 * the dockable header and other widgets in the same group. setChartBean is the entry point,
 * reached directly or through load. It disposes any previous chart, carries historical-tester
 * state across, and then buildChart creates the panel through the charts controller, restores
 * stored drawings and indicators, and registers the toolbar and event listeners. Each grouping
 * handler here ignores events carrying this widget's own panel id and acts only on events from its
 * own WidgetGroup. The adjustingTime and measuringCandles flags and the saved* fields keep scroll
 * syncing and candle measuring from echoing back to peers. dispose removes the listeners that the
 * constructor registered.
 */
package com.dalralix.dds2.greed.gui.component.widget.chart;

import com.dalralix.api.DataType;
import com.dalralix.api.IChartObject;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.chart.IChartTheme;
import com.dalralix.api.impl.IndicatorWrapper;
import com.dalralix.dds2.greed.gui.InstrumentAvailabilityManager;
import com.dalralix.api.instrument.subscribe.IInstrumentManager;
import com.dalralix.api.instrument.subscribe.InstrumentListener;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.drawings.ChartObject;
import com.dalralix.charts.drawings.OhlcChartObject;
import com.dalralix.charts.drawings.TimeMarkerChartObject;
import com.dalralix.charts.main.DDSChartsActionAdapter;
import com.dalralix.charts.main.DDSChartsControllerImpl;
import com.dalralix.charts.main.interfaces.DDSChartsController;
import com.dalralix.charts.main.interfaces.ProgressListener;
import com.dalralix.charts.math.dataprovider.TargetProcessEnum;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.ChartThemeManager;
import com.dalralix.charts.persistence.OhlcState;
import com.dalralix.charts.utils.ChartsLocalizator;
import com.dalralix.charts.view.swing.AbstractChartPanelView;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentSubscriptionUtils;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterFeedDataProvider;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterIndicatorWrapper;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.chart.buttons.ButtonPanelActionListener;
import com.dalralix.dds2.greed.gui.component.chart.holders.IChartTabsAndFramesController;
import com.dalralix.dds2.greed.gui.component.chart.listeners.ChartToolBarDDSChartsActionListener;
import com.dalralix.dds2.greed.gui.component.chart.listeners.TabsAndTreeDDSChartsActionListener;
import com.dalralix.dds2.greed.gui.component.chart.toolbar.ChartToolBar;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceTreeController;
import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockableHeader;
import com.dalralix.dds2.greed.gui.docking.group.IWidgetGroupingEventListener;
import com.dalralix.dds2.greed.gui.docking.group.WidgetGroup;
import com.dalralix.dds2.greed.gui.helpers.ddimport.ChartsPanelTransferHandler;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.service.handler.instrument.IInstrumentEventManager;
import com.dalralix.dds2.greed.service.handler.settings.hotkey.HotkeyPerformerType;
import com.dalralix.dds2.greed.util.InstrumentUtils;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult;
import com.dalralix.dds4.transport.msg.system.CurrencyMarket;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.toolbar.WidgetResizableToolbarButton;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.util.AWTThreadExecutor;
import com.dalralix.util.ImageFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartWidget extends AbstractWidget implements ProgressListener, IWidgetGroupingEventListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(ChartWidget.class);

    /**
     * Re-read from UIManager in applyNewTheme so a theme switch picks up the new image; the header
     * shows it while setProgress reports loading.
     */
    public Icon iconLoading = UIManager.getIcon("CustomIcons.loading");
    /**
     * Resized for the current zoom in setChartBean and applyZoomMode; setProgress puts it back on
     * the header when loading ends.
     */
    private ImageIcon titleImageIcon;
    /**
     * False for historical tester charts. It blocks restoring stored drawings and indicators in
     * buildChart, adds the "* " title prefix and makes the widget non-restorable.
     */
    private boolean shouldSaveSettings;
    private ChartBean chartBean;
    private ChartToolBar chartToolBar;
    private ClientDockableHeader dockableHeader;
    /**
     * Last value passed to setProgress; applyNewTheme swaps the header icon only while this is
     * true.
     */
    private boolean isLoading;
    /**
     * Kept in a field so dispose can remove the same instance that the constructor registered.
     */
    private final InstrumentListener subscriptionListener;

    /**
     * Null when the widget is ungrouped; the grouping handlers then ignore all peer events.
     */
    private WidgetGroup widgetGroup;
    /**
     * True only while a peer's scroll position is being applied, so the timeFrameMoved callback
     * that this triggers is not broadcast back to the group.
     */
    private boolean adjustingTime;

    /**
     * True between a peer's measuringCandlesStarted and measuringCandlesEnded. While it is set,
     * local scrolling is not broadcast and peer scrolls are stored instead of applied.
     */
    private boolean measuringCandles;
    /**
     * View position captured when a peer starts measuring and restored when it ends; peer scroll
     * events during the measurement overwrite it, so the chart ends at the group's latest
     * position.
     */
    private boolean savedChartShift;
    private long savedTime;
    private int savedMargin;

    public ChartWidget(Integer panelId) {
        super(panelId, "tab.header.chart");

        // The copy and paste actions bound below call whichever TransferHandler is installed here,
        // and setChartBean passes the same handler to the bean.
        setTransferHandler(new ChartsPanelTransferHandler());

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Ctrl+C and Ctrl+V work while focus is on any
        // component inside the chart, not only on the widget itself.
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK), "copy");
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK), "paste");

        getActionMap().put("copy", TransferHandler.getCopyAction());
        getActionMap().put("paste", TransferHandler.getPasteAction());

        containerType = ContainerType.TOP;

        // Registered before any chart bean exists, so chartToolBar can still be null here until
        // buildChart runs; only subscriptionChanged does anything. The combo refresh is posted
        // through AWTThreadExecutor so the Swing component is updated on the event thread.
        subscriptionListener = new InstrumentListener() {
            @Override
            public void init(Set<Instrument> subscribedInstruments) {
            }

            @Override
            public void subscriptionChanged(Map<Instrument, InstrumentSubscriptionResult> requestResultMap, IInstrumentManager instrumentManager, Collection<CurrencyMarket> baseTicks, boolean forceSubscription) {
                if (chartToolBar != null && chartToolBar.getInstrumentsComboBox() != null) {
                    AWTThreadExecutor.execute(() -> chartToolBar.getInstrumentsComboBox().updateInstruments());
                }
            }
        };
        // Removed again in dispose; disposeChart leaves it registered because the widget outlives
        // a chart swap.
        InstrumentSubscriptionUtils.addInstrumentListener(subscriptionListener);

        // Makes this widget receive the instrument, period, side, scrolling, cross-cursor and
        // measuring events handled below.
        GreedContext.getWidgetGroupingEventManager().addListener(this);
    }

    /**
     * Slot 0 of the bean is the main instrument; it is used for the title, toString and the
     * selection fired in setActive. This requires a bean to be set.
     */
    public Instrument getInstrument() {
        return chartBean.getInstruments()[0];
    }

    public ChartToolBar getChartToolBar() {
        return chartToolBar;
    }

    public boolean isShouldSaveSettings() {
        return shouldSaveSettings;
    }

    /**
     * Goes through the controller singleton rather than the bean, so the change reaches the live
     * chart.
     */
    public void changePeriod(JForexPeriod period) {
        DDSChartsControllerImpl.getInstance().changeJForexPeriod(getPanelId(), period);
    }

    @Override
    public String toString() {
        return "ChartPanel(" + getPanelId() + ", " + chartBean.getInstruments()[0] + ")";
    }

    /**
     * Index 0 changes the main instrument.
     */
    public void changeInstrument(Instrument instrument) {
        DDSChartsControllerImpl.getInstance().changeInstrument(getPanelId(), 0, instrument);
    }

    @Override
    public void load(Properties properties) {
        // The bean is looked up by panel id and must already exist in settings storage; a missing
        // bean fails immediately instead of leaving the widget without a chart.
        super.load(properties);
        ChartBean chartBean = ((ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE)).getChartBean(getPanelId());
        if (chartBean == null) {
            throw new IllegalStateException("Cannot load ChartBean for id: " + getPanelId());
        }
        // Only slot 0 is replaced here, with the default instrument. checkInstrument in
        // setChartBean then checks every slot, including this default if it is not allowed either.
        if (!InstrumentAvailabilityManager.getInstance().isAllowed(chartBean.getInstruments()[0])) {
            chartBean.getInstruments()[0] = GreedContext.getDefaultInstrument();
        }
        setChartBean(chartBean);
    }

    /**
     * Order matters. Instruments are sanitised, the old chart is torn down while this.chartBean
     * still points at it, the field is swapped, shouldSaveSettings is recomputed, and only then is
     * buildChart run, because buildChart reads both.
     */
    public void setChartBean(ChartBean chartBean) {
        checkInstrument(chartBean);
        ClientFormLayoutManager layoutManager = (ClientFormLayoutManager) GreedContext.get(GreedContext.LAYOUT_MANAGER);
        WorkspaceTreeController workspaceController = layoutManager.getChartTabsController().getWorkspaceController();

        // Registered on the tester feed provider before the old chart is disposed and removed only
        // after the new chart is built, so the provider has a consumer registered for the whole
        // swap.
        Object fakeFeedConsumer = null;

        // Tells a replacement apart from the first setup. A replacement tells the workspace tree
        // that one chart was disposed and another created; the first setup fires a widget-created
        // event instead.
        boolean chartBeanExisted = this.chartBean != null;
        if (chartBeanExisted) {
            if (this.chartBean.isHistoricalTesterChart()) {
                // Must run before this.chartBean is overwritten, because it reads the tester state
                // from the old bean.
                copyHTChartSettings(chartBean);

                TesterFeedDataProvider provider = (TesterFeedDataProvider) this.chartBean.getFeedDataProvider();
                provider.addHTFeedConsumer(fakeFeedConsumer = new Object());
            }

            workspaceController.chartDisposed(this.chartBean);
            // Removes the old toolbar and the controller's chart for this panel id, so buildChart
            // can create a new one under the same id.
            disposeChart();
        }

        this.chartBean = chartBean;

        chartBean.setTransferHandler(getTransferHandler());

        String iconName = getTitleImageName();
        titleImageIcon = (ImageIcon) ImageFactory.getResizedIcon(iconName, ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE, null);

        // Set before buildChart, which uses it to decide whether stored drawings and indicators
        // are loaded.
        shouldSaveSettings = !chartBean.isHistoricalTesterChart();

        if (chartBeanExisted) {
            workspaceController.chartCreated(this.chartBean);
        } else {
            GreedContext.getWidgetEventManager().fireWidgetCreatedEvent(this);
        }

        buildChart();

        // Re-applies the bean's stored custom title; setCustomTitle also refreshes the header
        // through updateTitle.
        setCustomTitle(chartBean.getCustomTitle());

        toolbar.setVisible(chartBean.isWidgetToolbarVisible());

        // Removes the placeholder consumer registered above, once the new chart has been built on
        // the same provider.
        if (this.chartBean.isHistoricalTesterChart() && fakeFeedConsumer != null) {
            ((TesterFeedDataProvider) this.chartBean.getFeedDataProvider()).removeHTFeedConsumer(fakeFeedConsumer);
        }
    }

    /**
     * Replaces each instrument that is not allowed. The default instrument is used if it is
     * allowed. Otherwise the whitelist entry at position fixed is used, where fixed counts the
     * slots already replaced, so successive replacements take successive whitelist entries. A slot
     * becomes null if the whitelist is empty or too short, or if its entry cannot be parsed.
     */
    private void checkInstrument(ChartBean chartBean) {
        Instrument[] instruments = chartBean.getInstruments();
        boolean isDefaultInstrumentAllowed = InstrumentAvailabilityManager.getInstance().isAllowed(GreedContext.getDefaultInstrument());
        // Example: slots [A, B, C] with A and C disallowed, the default disallowed and a whitelist
        // of [X, Y] in iteration order. A takes X and fixed becomes 1; C skips X and takes Y,
        // giving [X, B, Y]. With a whitelist of only [X], C becomes null.
        int fixed = 0;
        for (int i = 0; i < instruments.length; i++) {
            Instrument instrument = instruments[i];
            if (!InstrumentAvailabilityManager.getInstance().isAllowed(instrument)) {
                if (isDefaultInstrumentAllowed) {
                    instruments[i] = GreedContext.getDefaultInstrument();
                } else if (InstrumentAvailabilityManager.getInstance().getWhiteList().size() > 0) {
                    Iterator<String> whiteListInstrumentsIterator = InstrumentAvailabilityManager.getInstance().getWhiteList().iterator();
                    // Steps the iterator forward fixed + 1 times and uses only the last entry,
                    // which is the one at index fixed.
                    for (int j = 0; j <= fixed; j++) {
                        if (!whiteListInstrumentsIterator.hasNext()) {
                            instruments[i] = null;
                            break;
                        }
                        String instrumentString = whiteListInstrumentsIterator.next();
                        if (j == fixed) {
                            try {
                                instruments[i] = Instrument.fromString(instrumentString);
                            } catch (Throwable t) {
                                LOGGER.error(t.getLocalizedMessage(), t);
                                instruments[i] = null;
                            }
                        }
                    }
                } else {
                    instruments[i] = null;
                }
                fixed++;
            }
        }
        if (fixed > 0) {
            // Runs only if something was replaced. Nulls are dropped and duplicates merged, so two
            // slots both set to the default D in [D, B, D] become [D, B], and the instrument count
            // is updated to match.
            Instrument[] filtered = Arrays.stream(instruments).filter(Objects::nonNull).distinct().toArray(Instrument[]::new);
            chartBean.setInstrumentsCount(filtered.length);
            chartBean.setInstruments(filtered);
        }
    }

    public boolean isHistoricalTesterChart() {
        return chartBean.isHistoricalTesterChart();
    }

    private void buildChart() {
        ClientSettingsStorage clientSettingsStorage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
        DDSChartsController ddsChartsController = (DDSChartsController) GreedContext.get(GreedContext.CHARTS_CONTROLLER);
        ClientFormLayoutManager layoutManager = (ClientFormLayoutManager) GreedContext.get(GreedContext.LAYOUT_MANAGER);
        IChartTabsAndFramesController chartTabsAndFramesController = layoutManager.getChartTabsController();
        WorkspaceTreeController workspaceController = chartTabsAndFramesController.getWorkspaceController();

        // The runnable reads the auto-shift flag and chart shift from the chartBean field when it
        // runs, not when it is set, so later changes to the bean are picked up.
        chartBean.setStartLoadingDataRunnable(() -> ddsChartsController.startLoadingData(getPanelId(), chartBean.getAutoShiftActiveAsBoolean(), chartBean.getChartShiftInPx()));

        if (chartBean.getTheme() == null) {
            // The chart gets a clone of the theme manager's current theme rather than the
            // manager's own instance.
            chartBean.setTheme(ChartThemeManager.getInstance().getTheme().clone());

        }

        // Stored drawings are restored only when the bean asks for them and the chart is not a
        // historical tester chart.
        if (chartBean.needToSetChartObjects() && isShouldSaveSettings()) {
            List<IChartObject> chartObjects = clientSettingsStorage.getDrawingsFor(getPanelId());
            if (chartObjects != null) {
                // only the first OHLC object is kept; objects with invalid coordinates are dropped
                IChartTheme theme = chartBean.getTheme();
                List<IChartObject> wrongObjects = new ArrayList<>();
                boolean ohlcExist = false;
                for (IChartObject obj : chartObjects) {
                    if (obj instanceof OhlcChartObject) {
                        // A duplicate OHLC object is marked and skipped by the continue, so only
                        // the first one gets theme colours and a coordinate check.
                        if (ohlcExist) {
                            wrongObjects.add(obj);
                            continue;
                        } else {
                            ohlcExist = true;
                            ((OhlcChartObject) obj).setDefaultColor(theme.getColor(IChartTheme.ColoredElement.OHLC));
                            ((OhlcChartObject) obj).setDefaultFillColor(theme.getColor(IChartTheme.ColoredElement.OHLC_BACKGROUND));
                            // If the object's colour equals its fill colour, the fill opacity is
                            // set to 0.
                            if (Objects.equals(obj.getColor(), ((OhlcChartObject) obj).getFillColor())) {
                                ((OhlcChartObject) obj).setFillOpacity(0);
                            }
                        }
                    }
                    // The cast assumes every stored drawing is a ChartObject; any other type would
                    // throw ClassCastException here.
                    if (!((ChartObject) obj).checkCoordinates()) {
                        wrongObjects.add(obj);
                    }
                }
                if (!wrongObjects.isEmpty()) {
                    // Removal happens after the loop because removing from the list while
                    // iterating over it would throw ConcurrentModificationException.
                    chartObjects.removeAll(wrongObjects);
                }
                chartBean.setChartObjects(chartObjects);
            }
        }

        // The chart component is created before the stored indicators are attached and before any
        // listeners or drawings are added through the controller below.
        JComponent chartPanelCmp = ddsChartsController.createNewChartOrGetById(chartBean, layoutManager.getWorkspaceHelper());
        if (chartBean.needToSetIndicatorWrappers() && isShouldSaveSettings()) {
            List<IndicatorWrapper> indicatorWrappers = clientSettingsStorage.getIndicatorWrappers(chartBean.getId());
            if (indicatorWrappers != null) {
                for (IndicatorWrapper indicatorWrapper : indicatorWrappers) {
                    List<IChartObject> chartObjects = indicatorWrapper.getChartObjects();
                    if (chartObjects == null) {
                        continue;
                    }

                    // Iterating backwards keeps remove(i) from shifting elements not yet visited.
                    // For example, in a list of 3, removing index 1 leaves index 0 where the loop
                    // expects it.
                    for (int i = chartObjects.size() - 1; i >= 0; i--) {
                        IChartObject obj = chartObjects.get(i);
                        if (!((ChartObject) obj).checkCoordinates()) {
                            chartObjects.remove(i);
                        } else if (((ChartObject) obj).isGlobal()) {
                            chartObjects.remove(i);
                            chartBean.addChartObject(obj);
                        }
                    }
                }
                chartBean.setIndicatorWrappers(indicatorWrappers);
            }
        }

        // A new toolbar is created on every build, replacing the one disposed by disposeChart
        // during a bean swap.
        chartToolBar = new ChartToolBar(chartBean, new ButtonPanelActionListener(chartBean.getId(), ddsChartsController));
        ddsChartsController.addEnableDisableListener(getPanelId(), getChartToolBar());
        ddsChartsController.addChartModeChangeListener(getPanelId(), getChartToolBar());
        ddsChartsController.addChartsActionListener(getPanelId(), new TabsAndTreeDDSChartsActionListener(getPanelId(), workspaceController, chartTabsAndFramesController, ddsChartsController, clientSettingsStorage));
        ddsChartsController.addChartsActionListener(getPanelId(), new ChartToolBarDDSChartsActionListener(getChartToolBar()));
        ddsChartsController.addIndicators(getPanelId(), chartBean.getIndicatorWrappers(), false);
        ddsChartsController.addDrawings(getPanelId(), chartBean.getChartObjects(), false);
        ddsChartsController.addChartsActionListener(getPanelId(), new SettingsStorageDDSChartsActionAdapter(chartBean, clientSettingsStorage));
        // Forwards local cross-cursor, measuring and scrolling events to the grouping manager with
        // this panel id as the source; peers receive them through the handlers further down.
        ddsChartsController.addChartsActionListener(getPanelId(), new DDSChartsActionAdapter() {

            @Override
            public void mouseCrossCursorChanged(long time, double value, Instrument instrument) {

                GreedContext.getWidgetGroupingEventManager().fireMouseCrossCursorChanged(getPanelId(), time, value, instrument);
            }

            @Override
            public void measuringCandlesStarted(long timeFrom, double valueFrom, Instrument instrument) {

                GreedContext.getWidgetGroupingEventManager().fireMeasuringCandlesStarted(getPanelId(), timeFrom, valueFrom, instrument);
            }

            @Override
            public void measuringCandlesChanged(long timeTo, double valueTo, Instrument instrument) {

                GreedContext.getWidgetGroupingEventManager().fireMeasuringCandlesChanged(getPanelId(), timeTo, valueTo, instrument);
            }

            @Override
            public void measuringCandlesEnded() {

                GreedContext.getWidgetGroupingEventManager().fireMeasuringCandlesEnded(getPanelId());
            }

            @Override
            public void timeFrameMoved(boolean isChartShiftActive, long time, int margin) {

                // Not sent while a peer's scroll is being applied or a peer's measurement is being
                // mirrored; otherwise the change would be broadcast back to the group.
                if (!adjustingTime && !measuringCandles) {
                    GreedContext.getWidgetGroupingEventManager().fireTimeScrolled(getPanelId(), isChartShiftActive, time, margin);
                }
            }
        });
        // Sets the toolbar buttons from the bean after every listener is registered.
        applyChartBeanForToolBar(chartBean, getChartToolBar());
        // The OHLC state is switched only when drawings are being restored and the state is not
        // DISABLED.
        if (chartBean.needToSetChartObjects() && chartBean.getOhlcState() != OhlcState.DISABLED) {
            ddsChartsController.switchOhlcState(getPanelId(), chartBean.getOhlcState());
        }

        setContentPanel(chartPanelCmp);
        setButtonsPanel(getChartToolBar());

        chartBean.setChartSelectFromAPI(chartTabsAndFramesController);

        if (chartBean.getInstantChartWidgetWrapper().isVisible()) {
            // restore the instant order mode by clicking and selecting its button
            ((WidgetResizableToolbarButton) getChartToolBar().getButton(ChartToolBar.ButtonType.INSTANT_ORDER)).getButton().doClick();
            ((WidgetResizableToolbarButton) getChartToolBar().getButton(ChartToolBar.ButtonType.INSTANT_ORDER)).getButton().setSelected(true);
        }
    }

    /**
     * Used only when the bean is replaced. Unlike dispose, it leaves the subscription and grouping
     * listeners registered because the widget stays open.
     */
    private void disposeChart() {
        DDSChartsController ddsChartsController = (DDSChartsController) GreedContext.get(GreedContext.CHARTS_CONTROLLER);
        chartToolBar.dispose();
        ddsChartsController.removeChart(getPanelId());
    }

    /**
     * Carries the tester state from the current bean to the new one: feed provider, read-only
     * flag, histories, initial time and deposit, and strategy storage. Of the drawings, only the
     * start and finish time markers are carried over; of the indicators, only
     * TesterIndicatorWrapper instances.
     */
    private void copyHTChartSettings(ChartBean destinationChartBean) {
        destinationChartBean.setHistoricalTesterChart(chartBean.isHistoricalTesterChart());
        destinationChartBean.setFeedDataProvider(chartBean.getFeedDataProvider());
        destinationChartBean.setReadOnly(chartBean.getReadOnly());
        destinationChartBean.setHistories(chartBean.getHistories());
        destinationChartBean.setInitialTime(chartBean.getInitialTime());
        destinationChartBean.setInitialDeposit(chartBean.getInitialDeposit());
        destinationChartBean.setStrategyDataStorage(chartBean.getStrategyDataStorage());

        for (IChartObject chartObject : chartBean.getChartObjects()) {
            if (chartObject instanceof TimeMarkerChartObject) {
                String key = ((TimeMarkerChartObject) chartObject).getLocalizationKey();
                if (key.equals("item.time.marker.start") || key.equals("item.time.marker.finish")) {
                    destinationChartBean.addChartObject(chartObject);
                }
            }
        }

        for (IndicatorWrapper indicator : chartBean.getIndicatorWrappers()) {
            if (indicator instanceof TesterIndicatorWrapper) {
                destinationChartBean.addIndicatorWrapper(indicator);
            }
        }
    }

    private void updateTitle() {
        // Reads the controller's synchronized bean rather than the field. It returns silently when
        // the controller holds no bean for this panel id.
        ChartBean chartBean = DDSChartsControllerImpl.getInstance().synchronizeAndGetChartBean(getPanelId());
        if (chartBean == null) {
            return;
        }
        Instrument[] instruments = chartBean.getInstruments();

        // The widget title is an optional "* " for charts whose settings are not saved, then the
        // instrument name, then the short period name.
        String title = (isShouldSaveSettings() != true ? "* " : "") + InstrumentUtils.getName(instruments[0]) + ", " + ChartsLocalizator.localizeShort(chartBean.getJForexPeriod());
        setTitle(title);
        // Until setDockableHeader is called, only the widget title is updated. The header shows
        // the custom title when one is set, and the plain title otherwise.
        if (dockableHeader != null) {
            if (customTitle == null) {
                dockableHeader.setTitle(title);
            } else {
                dockableHeader.setTitle(customTitle);
            }
            // The tooltip starts with the custom title, if any, and uses the full period name. The
            // offer side is appended only for non-tick data that has a side.
            StringBuilder sb = new StringBuilder(customTitle == null ? "" : customTitle + ", ");
            sb.append(isShouldSaveSettings() != true ? "* " : "");
            sb.append(InstrumentUtils.getName(instruments[0]));
            sb.append(", ");
            sb.append(ChartsLocalizator.localize(chartBean.getJForexPeriod()));
            if (chartBean.getJForexPeriod().getDataType() != DataType.TICKS && chartBean.getOfferSide() != null) {
                sb.append(", ");
                sb.append(LocalizationManager.getText(chartBean.getOfferSide().toString()));
            }
            dockableHeader.setToolTipText(sb.toString());
        }
    }

    @Override
    public void localizeTitle() {
        updateTitle();
    }

    @Override
    public void setCustomTitle(String customTitle) {
        // Also stored on the bean, so the title survives saving and setChartBean can re-apply it.
        this.chartBean.setCustomTitle(customTitle);
        this.customTitle = customTitle;
        updateTitle();
    }

    /**
     * CURSOR is selected when mouseCursorVisible equals 1. VERTICAL_SHIFT is selected when
     * vertical movement is disabled, which is the opposite of the bean flag. AUTOSHIFT follows the
     * bean flag directly.
     */
    private void applyChartBeanForToolBar(ChartBean chartBean, ChartToolBar chartToolBar) {
        chartToolBar.applyChartBean(chartBean);

        ((WidgetResizableToolbarButton) chartToolBar.getButton(ChartToolBar.ButtonType.CURSOR)).getButton().setSelected(chartBean.getMouseCursorVisible() == 1);
        ((WidgetResizableToolbarButton) chartToolBar.getButton(ChartToolBar.ButtonType.VERTICAL_SHIFT)).getButton().setSelected(chartBean.getVerticalMovementEnabledAsBoolean() != true);
        ((WidgetResizableToolbarButton) chartToolBar.getButton(ChartToolBar.ButtonType.AUTOSHIFT)).getButton().setSelected(chartBean.getAutoShiftActiveAsBoolean());
    }

    public ChartBean getChartBean() {
        return chartBean;
    }

    @Override
    public boolean isRestorable() {
        // Historical tester charts, and widgets with no bean yet, are never restorable.
        return getChartBean() != null && !getChartBean().isHistoricalTesterChart();
    }

    @Override
    public void applyNewTheme() {
        super.applyNewTheme();
        iconLoading = UIManager.getIcon("CustomIcons.loading");
        // When not loading, the header keeps its title icon, so the new loading icon is only
        // fetched for later use.
        if (isLoading) {
            dockableHeader.setIconLabelIcon(iconLoading);
        }
    }

    @Override
    public void applyZoomMode() {
        super.applyZoomMode();
        // Skipped before a bean exists because getTitleImageName reads the bean. The icon is
        // rebuilt so its size matches the new zoom mode.
        if (this.chartBean != null) {
            String iconName = getTitleImageName();
            titleImageIcon = (ImageIcon) ImageFactory.getResizedIcon(iconName, ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE, null);
            dockableHeader.setIconLabelIcon(titleImageIcon);
        }
    }

    @Override
    public ImageIcon getTitleImageIcon() {
        return titleImageIcon;
    }

    @Override
    public String getTitleImageName() {
        // Requires a bean; tester charts get a separate title-bar image.
        return isHistoricalTesterChart() ? "titlebar_historical_tester.png" : "titlebar_chart.png";
    }

    public void setDockableHeader(ClientDockableHeader dockableHeader) {
        this.dockableHeader = dockableHeader;
    }

    /**
     * ProgressListener callback that swaps the header icon between the loading icon and the title
     * icon; targetProcess is not used. The header must already be set.
     */
    public void setProgress(boolean progress, TargetProcessEnum targetProcess) {
        this.isLoading = progress;

        if (progress) {
            dockableHeader.setIconLabelIcon(iconLoading);
        } else {
            dockableHeader.setIconLabelIcon(getTitleImageIcon());
        }
    }

    @Override
    public void updatePercent(int percent) {
    }

    @Override
    public void setActive(boolean isActive) {
        this.isActive = isActive;
        if (isActive) {
            // Focus is requested through the controller unless the current focus owner is a
            // component named "MainChartPanel" inside this widget, which avoids pulling focus away
            // from the chart when it already has it.
            boolean requestFocus = true;
            Component focusedComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if (focusedComponent != null && "MainChartPanel".equals(focusedComponent.getName()) && this.isAncestorOf(focusedComponent)) {
                requestFocus = false;
            }
            if (requestFocus) {
                DDSChartsControllerImpl.getInstance().requestFocus(getPanelId());
            }
            IInstrumentEventManager instrumentEventManager = GreedContext.getInstrumentEventManager();
            // Announces this chart's main instrument as the selected one whenever the widget
            // becomes active.
            instrumentEventManager.fireInstrumentSelected(getInstrument());
        }
    }

    @Override
    public void dispose() {
        // Undoes what the constructor and buildChart set up: the toolbar, the controller's chart,
        // the subscription listener and the grouping listener.
        super.dispose();
        chartToolBar.dispose();
        DDSChartsController ddsChartsController = (DDSChartsController) GreedContext.get(GreedContext.CHARTS_CONTROLLER);
        ddsChartsController.removeChart(getPanelId());
        InstrumentSubscriptionUtils.removeInstrumentListener(subscriptionListener);
        GreedContext.getWidgetGroupingEventManager().removeListener(this);
        IInstrumentEventManager instrumentEventManager = GreedContext.getInstrumentEventManager();
        // Fires a selection for this panel id with a null instrument.
        instrumentEventManager.fireInstrumentSelected(Long.valueOf(getPanelId()), null);
    }

    /** The id of the indicator sub-panel at that point of the widget; -1 for the price panel. */
    public int getSubPanelAt(Point point) {
        Point onScreen = new Point(point);
        // The point is relative to this widget; the controller is given screen coordinates.
        SwingUtilities.convertPointToScreen(onScreen, this);
        DDSChartsController chartsController = (DDSChartsController) GreedContext.get(GreedContext.CHARTS_CONTROLLER);
        return chartsController.getSubPanelIdAt(getPanelId(), onScreen);
    }

    /**
     * Here the point is relative to currentComponent rather than to this widget.
     */
    public AbstractChartPanelView.DropLocation getChartPanelDropLocation(Point point, Component currentComponent) {
        Point onScreen = new Point(point);
        SwingUtilities.convertPointToScreen(onScreen, currentComponent);

        DDSChartsController chartsController = (DDSChartsController) GreedContext.get(GreedContext.CHARTS_CONTROLLER);
        return (AbstractChartPanelView.DropLocation) (Object) chartsController.getChartPanelDropLocation(getPanelId(), onScreen);
    }

    @Override
    public boolean beforeDispose() {
        DDSChartsController ddsChartController = (DDSChartsController) GreedContext.get(GreedContext.CHARTS_CONTROLLER);
        // Prefers the controller's synchronized bean and falls back to the field when the
        // controller has none.
        ChartBean chartBean = ddsChartController.synchronizeAndGetChartBean(getPanelId());
        if (chartBean == null) {
            chartBean = this.chartBean;
        }
        ClientFormLayoutManager clientFormLayoutManager = (ClientFormLayoutManager) GreedContext.get(GreedContext.LAYOUT_MANAGER);
        // Stores the bean together with the group as the last closed chart; getGroup yields null
        // for tester charts.
        clientFormLayoutManager.getChartTabsController().setLastClosed(new Object[]{chartBean, getGroup()});
        return super.beforeDispose();
    }

    @Override
    public boolean isGroupable() {
        // True before any bean is set; historical tester charts never join a group.
        return this.chartBean == null || !isHistoricalTesterChart();
    }

    @Override
    public WidgetGroup getGroup() {
        if (!isGroupable()) {
            return null;
        }
        return widgetGroup;
    }

    @Override
    public void setGroup(WidgetGroup widgetGroup) {
        // Tester charts silently ignore the new group. Setting the same group again fires no
        // event.
        if (!isGroupable()) {
            return;
        }
        WidgetGroup oldGroup = this.widgetGroup;
        if (ObjectUtils.isEqual(oldGroup, widgetGroup)) {
            return;
        }
        this.widgetGroup = widgetGroup;
        GreedContext.getWidgetEventManager().fireWidgetGroupChangedEvent(this);
    }

    @Override
    public void instrumentChanged(WidgetGroup fromGroup, int fromId, Instrument instrument) {
        // Each peer handler skips events from this panel and acts only when this widget's group
        // equals the sender's group.
        if (fromId == getPanelId()) {
            return;
        }
        if (this.widgetGroup != null && this.widgetGroup.equals(fromGroup)) {
            DDSChartsControllerImpl.getInstance().changeInstrument(getPanelId(), 0, instrument);
        }
    }

    @Override
    public void periodChanged(WidgetGroup fromGroup, int fromId, JForexPeriod period) {
        if (fromId == getPanelId()) {
            return;
        }
        if (this.widgetGroup != null && this.widgetGroup.equals(fromGroup)) {
            DDSChartsControllerImpl.getInstance().changeJForexPeriod(getPanelId(), period);
        }
    }

    @Override
    public void sideChanged(WidgetGroup fromGroup, int fromId, OfferSide side) {
        if (fromId == getPanelId()) {
            return;
        }
        if (this.widgetGroup != null && this.widgetGroup.equals(fromGroup)) {
            DDSChartsControllerImpl.getInstance().changeOfferSide(getPanelId(), side);
        }
    }

    @Override
    public void scrollingChanged(WidgetGroup widgetGroup, int fromId, boolean isChartShiftActive, long time, int margin) {

        if (fromId == getPanelId()) {
            return;
        }

        if (this.widgetGroup != null && this.widgetGroup.equals(widgetGroup)) {
            // While a peer's measurement is mirrored, the scroll is stored so
            // measuringCandlesEnded restores the newest position instead of moving the chart now.
            if (measuringCandles) {
                savedChartShift = isChartShiftActive;
                savedTime = time;
                savedMargin = margin;
            } else {
                // Set around the shifts so the timeFrameMoved events they cause are not
                // rebroadcast; shiftChartToFront runs only if the peer had chart shift active.
                adjustingTime = true;
                DDSChartsController chartsController = (DDSChartsController) GreedContext.get(GreedContext.CHARTS_CONTROLLER);
                chartsController.shiftChartToTime(getPanelId(), time, margin);
                if (isChartShiftActive) {
                    chartsController.shiftChartToFront(getPanelId(), true, true);
                }
                adjustingTime = false;
            }
        }
    }

    @Override
    public void mouseCrossCursorChanged(WidgetGroup widgetGroup, int fromId, long time, double value, Instrument instrument) {

        if (fromId == getPanelId()) {
            return;
        }

        if (this.widgetGroup == null || !this.widgetGroup.equals(widgetGroup)) {
            return;
        }

        DDSChartsController chartsController = (DDSChartsController) GreedContext.get(GreedContext.CHARTS_CONTROLLER);

        // The cursor is placed at the peer's time and value for its instrument; nothing is fired
        // back to the group.
        chartsController.moveMouseCrossCursor(getPanelId(), time, value, instrument);
    }

    @Override
    public void measuringCandlesStarted(WidgetGroup widgetGroup, int fromId, long timeFrom, double valueFrom, Instrument instrument) {

        if (fromId == getPanelId()) {
            return;
        }

        if (this.widgetGroup == null || !this.widgetGroup.equals(widgetGroup)) {
            return;
        }

        DDSChartsController chartsController = (DDSChartsController) GreedContext.get(GreedContext.CHARTS_CONTROLLER);

        // The current view is saved before measuring starts; measuringCandlesEnded moves the chart
        // back to it.
        measuringCandles = true;
        savedChartShift = chartsController.isChartShiftActive(getPanelId());
        savedTime = chartsController.getEndTime(getPanelId());
        savedMargin = chartsController.getMargin(getPanelId());

        chartsController.startMeasuringCandles(getPanelId(), timeFrom, valueFrom, instrument);
    }

    @Override
    public void measuringCandlesChanged(WidgetGroup widgetGroup, int fromId, long timeTo, double valueTo, Instrument instrument) {

        if (fromId == getPanelId()) {
            return;
        }

        if (this.widgetGroup == null || !this.widgetGroup.equals(widgetGroup)) {
            return;
        }

        DDSChartsController chartsController = (DDSChartsController) GreedContext.get(GreedContext.CHARTS_CONTROLLER);

        // Moves the second point of the mirrored measurement to the peer's time and value.
        chartsController.moveMeasuringCandlesSecondPoint(getPanelId(), timeTo, valueTo, instrument);
    }

    @Override
    public void measuringCandlesEnded(WidgetGroup widgetGroup, int fromId) {

        if (fromId == getPanelId()) {
            return;
        }
        if (this.widgetGroup == null || !this.widgetGroup.equals(widgetGroup)) {
            return;
        }
        DDSChartsController chartsController = (DDSChartsController) GreedContext.get(GreedContext.CHARTS_CONTROLLER);

        chartsController.stopMeasuringCandles(getPanelId());

        // Returns the chart to the saved position, which a peer scroll during the measurement may
        // have overwritten, and clears the flag only afterwards.
        chartsController.shiftChartToTime(getPanelId(), savedTime, savedMargin);

        if (savedChartShift) {
            chartsController.shiftChartToFront(getPanelId(), true, true);
        }
        measuringCandles = false;
    }

    @Override
    public Dimension getMinimumSize() {
        // The width stays at 100. The height grows with the zoom mode: 183 by default, 189 at
        // 110%, 202 at 125% and 222 at 150%.
        int minWidth = 100;

        int minHeight = 183;

        switch (UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode()) {
            case LARGE_110:
                minHeight = 189;
                break;
            case LARGE_125:
                minHeight = 202;
                break;
            case LARGE_150:
                minHeight = 222;
                break;
            default:
        }
        return new Dimension(minWidth, minHeight);
    }

    @Override
    public void setToolbarVisible(boolean toolbarVisible) {
        super.setToolbarVisible(toolbarVisible);
        // Stored on the bean so setChartBean restores the toolbar's visibility; this requires a
        // bean to be set.
        this.chartBean.setWidgetToolbarVisible(toolbarVisible);
    }

    @Override
    public HotkeyPerformerType getHotkeyPerformerType() {
        // Makes hotkeys for this widget use the chart-widget set.
        return HotkeyPerformerType.CHART_WIDGET;
    }

    @Override
    public boolean isRenameAllowed() {
        // Renaming sets a custom title through setCustomTitle, which also stores it on the bean.
        return true;
    }
}
