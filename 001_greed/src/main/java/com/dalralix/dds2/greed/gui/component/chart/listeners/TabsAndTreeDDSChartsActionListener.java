/*
 * Listens for events from one chart and passes them on to three places: the workspace tree
 * controller, the tab and frame controller, and the client settings storage. Every workspace tree
 * call is guarded by CommonContext.isStrategyAllowed(). Tab updates for period, primary
 * instrument, data type, price range and JForex period happen whether or not that flag is set.
 * Last-used indicator, drawing and chart settings are saved to storage so new indicators, drawings
 * and charts can start from them. Every tree and tab call is keyed on the chartId fixed at
 * construction, not on the panel or sub-chart ids the callbacks receive.
 */
package com.dalralix.dds2.greed.gui.component.chart.listeners;

import com.dalralix.api.DataType;
import com.dalralix.api.DataType.DataPresentationType;
import com.dalralix.api.IChartObject;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.chart.IChartTheme;
import com.dalralix.api.impl.IndicatorWrapper;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.drawings.IRetracementLevels;
import com.dalralix.charts.main.DDSChartsActionAdapter;
import com.dalralix.charts.main.interfaces.ChartLayer;
import com.dalralix.charts.main.interfaces.DDSChartsController;
import com.dalralix.charts.math.indicators.IndicatorsProvider;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.ChartThemeManager;
import com.dalralix.charts.persistence.IChartSettingsStorage;
import com.dalralix.charts.persistence.LastUsedChartBean;
import com.dalralix.charts.persistence.LastUsedIndicatorBean;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.gui.component.chart.holders.IChartTabsAndFramesController;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceTreeController;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.util.AWTThreadExecutor;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.Map;

public class TabsAndTreeDDSChartsActionListener extends DDSChartsActionAdapter {

    private WorkspaceTreeController workspaceController;

    private IChartTabsAndFramesController tabsAndFramesController;

    private DDSChartsController ddsChartsController;

    private ClientSettingsStorage clientSettingsStorage;

    /**
     * Chart id taken from the constructor's chartPanelId and used in every workspace tree and tab
     * call, and in the chart bean lookup made when last-used chart settings are saved.
     */
    private int chartId;

    public TabsAndTreeDDSChartsActionListener(int chartPanelId, WorkspaceTreeController workspaceController,
        IChartTabsAndFramesController tabsAndFramesController, DDSChartsController ddsChartsController, ClientSettingsStorage clientSettingsStorage) {
        this.workspaceController = workspaceController;
        this.tabsAndFramesController = tabsAndFramesController;
        this.ddsChartsController = ddsChartsController;
        this.clientSettingsStorage = clientSettingsStorage;
        this.chartId = chartPanelId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void indicatorCreated(IndicatorWrapper indicatorWrapper, int chartPanelId) {
        // Looks up the settings last saved for an indicator of this name by indicatorChanged. When
        // found, they are converted into a wrapper for this panel and copied onto the new
        // indicator, levels included, so it starts from the last-used setup.
        LastUsedIndicatorBean lastUsedIndicator = clientSettingsStorage.getLastUsedIndicatorByName(indicatorWrapper.getName());
        if (lastUsedIndicator != null) {
        	try {
        		// An InvalidParameterException from the conversion is swallowed, so the indicator
        		// is left with the settings it was created with.
        		IndicatorWrapper indicatorWrp = DDSChartsActionAdapter.convertToIndicatorWraper(lastUsedIndicator, Integer.valueOf(chartPanelId));
        		
            	if (indicatorWrp != null) {
            		indicatorWrapper.copySettingsFrom(indicatorWrp);
            		indicatorWrapper.setLevelInfoList(indicatorWrp.getLevelInfoList());
            	}
        	} catch (InvalidParameterException e) {
        		//do nothing
        	}
        }

        // Set custom indicator period
        Period period = IndicatorsProvider.getIndicatorCustomPeriod(indicatorWrapper.getName());
        // The provider's custom period is only applied when the wrapper has no period yet, so a
        // period it already carries, whether its own or one copied above, is kept.
        if (period != null) {
            if (indicatorWrapper.getPeriod() == null) {
                indicatorWrapper.setPeriod(period);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void indicatorAdded(IndicatorWrapper indicatorWrapper, int subChartId) {
        if (CommonContext.isStrategyAllowed()) {
            // The tree receives both this listener's chart id and the sub-chart id the event came
            // from.
            workspaceController.indicatorAdded(chartId, subChartId,  indicatorWrapper);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void indicatorChanged(final IndicatorWrapper indicatorWrapper, int subChartId) {
        // Both the tree update and the last-used save are wrapped in an AWTThreadExecutor and
        // started with execute(), rather than run directly in this callback.
        new AWTThreadExecutor() {
            @Override
            public void invoke() {
                if (CommonContext.isStrategyAllowed()) {
                    workspaceController.indicatorChanged(chartId,  indicatorWrapper);
                }
                // save indicator settings as last used
                LastUsedIndicatorBean indicatorBean = convertToLastUsedIndicatorBean(indicatorWrapper);
                clientSettingsStorage.updateLastUsedIndicatorName(indicatorBean);
            }
        }.execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void indicatorRemoved(IndicatorWrapper indicatorWrapper) {
        if (CommonContext.isStrategyAllowed()) {
            workspaceController.indicatorRemoved(chartId, indicatorWrapper);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void indicatorsRemoved(List<IndicatorWrapper> indicatorWrappers) {
        if (CommonContext.isStrategyAllowed()) {
            // Each wrapper is forwarded separately through the single-removal call; an empty list
            // forwards nothing.
            for (IndicatorWrapper indicatorWrapper: indicatorWrappers) {
                workspaceController.indicatorRemoved(chartId, indicatorWrapper);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void chartObjectCreatedForNewDrawing(IChartObject chartObject) {
        // Last-used drawing settings are restored first. For retracement drawings, the levels from
        // the default preset are set afterwards, so they replace any levels restored here.
        clientSettingsStorage.restoreLastUsedDrawingSettings(chartObject);
        if (chartObject instanceof IRetracementLevels) {
            // ===== apply levels of the default preset ====
            IChartSettingsStorage chartSettingsStorage = ddsChartsController.getChartSettingsStorage();
            // Presets are looked up by the drawing's type. A null default preset name, or a preset
            // map with no entry for that name, leaves the levels as restored.
            String presetName = chartSettingsStorage.getDefaultPresetName(chartObject.getType());
            if (presetName != null) {
                Map<String, List<Object[]>> presets = chartSettingsStorage.restoreHorizontalRetracementPresets(chartObject.getType());
                List<Object[]> levels = presets.get(presetName);
                if (levels != null) {
                    ((IRetracementLevels) chartObject).setLevels(levels);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawingAdded(IChartObject drawing, boolean manualy) {
        if (CommonContext.isStrategyAllowed()) {
            workspaceController.drawingAdded(chartId, drawing, manualy);
        }

        // Only manual additions become last-used drawing settings, so drawings added from code do
        // not change what chartObjectCreatedForNewDrawing restores for the next new drawing.
        if (manualy) {
            clientSettingsStorage.saveLastUsedDrawingSettings(drawing);
        }
    }

    /**
     * Overload for drawings on an indicator panel. The indicatorId is not used, so it behaves
     * exactly like the main-chart version.
     */
    public void drawingAdded(int indicatorId, IChartObject drawing, boolean manualy) {
        if (CommonContext.isStrategyAllowed()) {
            workspaceController.drawingAdded(chartId, drawing, manualy);
        }

        if (manualy) {
            clientSettingsStorage.saveLastUsedDrawingSettings(drawing);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawingChanged(IChartObject drawing, boolean manualy) {
        // Unlike drawingAdded, a change that is not manual is not reported to the tree at all, and
        // it is not saved as last-used settings either.
        if (CommonContext.isStrategyAllowed() && manualy ) {
            workspaceController.drawingChanged(chartId, drawing, manualy);
        }

        if (manualy) {
            clientSettingsStorage.saveLastUsedDrawingSettings(drawing);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawingRemoved(IChartObject drawing) {
        if (CommonContext.isStrategyAllowed()) {
            workspaceController.drawingRemoved(chartId, drawing);
        }
    }

    @Override
    public void drawingRemoved(int indicatorId, IChartObject iChartObject) {
        if (CommonContext.isStrategyAllowed()) {
            workspaceController.drawingRemoved(chartId, iChartObject);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawingsRemoved(List<IChartObject> chartObjects) {
        if (CommonContext.isStrategyAllowed()) {
            for (IChartObject chartObject : chartObjects) {
                workspaceController.drawingRemoved(chartId, chartObject);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void instrumentAdded(int idx, Instrument newInstrument, DataType.DataPresentationType presentationType) {
        if (CommonContext.isStrategyAllowed()) {
            workspaceController.secondaryInstrumentAdded(chartId, idx, newInstrument, presentationType);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void instrumentRemoved(int idx, int newCount) {
        // Only the removed index is forwarded; newCount is not used.
        if (CommonContext.isStrategyAllowed()) {
            workspaceController.secondaryInstrumentRemoved(chartId, idx);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void instrumentPresentationTypeChanged(int idx, DataType.DataPresentationType newType) {
        if (CommonContext.isStrategyAllowed()) {
            workspaceController.secondaryInstrumentPresentationTypeChanged(chartId, idx, newType);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void indicatorPanelDrawingChanged(int indicatorId, IChartObject drawing, boolean manualy) {
       // The indicatorId is dropped, so a drawing change on an indicator panel follows the same
       // manual-only rules as drawingChanged.
       drawingChanged(drawing, manualy);
    }

    @Override
    public void periodChanged(Period newPeriod) {
        if (CommonContext.isStrategyAllowed()) {
            workspaceController.periodChanged(chartId, newPeriod);
        }
        // The tab is updated even when strategies are not allowed, so its displayed period follows
        // the chart regardless of that flag.
        tabsAndFramesController.updatePeriod(chartId, newPeriod);
    }


    @Override
    public void instrumentChanged(int idx, Instrument newInstrument) {
        // Index 0 is the primary instrument: it goes to the tree and also updates the tab. Any
        // other index is a secondary instrument and only reaches the tree; for example, idx 2
        // leads to secondaryInstrumentChanged(chartId, 2, newInstrument) and no tab update.
        if (idx == 0) {
            if (CommonContext.isStrategyAllowed()) {
                workspaceController.instrumentChanged(chartId, newInstrument);
            }
            tabsAndFramesController.updateInstrument(chartId, newInstrument);
       } else {
            if (CommonContext.isStrategyAllowed()) {
                workspaceController.secondaryInstrumentChanged(chartId, idx, newInstrument);
            }
        }
    }

    @Override
    public void dataTypeChanged(DataType dataType) {
        if (CommonContext.isStrategyAllowed()) {
            workspaceController.dataTypeChanged(chartId, dataType);
        }
        // Like the period, the tab's data type is updated regardless of the strategy flag.
        tabsAndFramesController.updateDataType(chartId, dataType);
    }

    @Override
    public void priceRangeChanged(PriceRange priceRange) {
        if (CommonContext.isStrategyAllowed()) {
            workspaceController.priceRangeChanged(chartId, priceRange);
        }
        tabsAndFramesController.updatePriceRange(chartId, priceRange);
    }

    @Override
    public void jForexPeriodChanged(JForexPeriod jForexPeriod) {
        if (CommonContext.isStrategyAllowed()) {
            workspaceController.jForexPeriodChanged(chartId, jForexPeriod);
        }
        // After the tab update, the whole chart bean is saved, so the new JForex period becomes
        // part of the last-used chart defaults.
        tabsAndFramesController.updateJForexPeriod(chartId, jForexPeriod);

        // save jForex period as default also in last used chart bean
        saveLastUsedChartBean();
    }

    /**
     * The offer side has no tab update; apart from the guarded tree call, it only persists through
     * the saved last-used chart bean.
     */
    @Override
    public void offerSideChanged(OfferSide newOfferSide) {
        if (CommonContext.isStrategyAllowed()) {
            workspaceController.offerSideChanged(chartId, newOfferSide);
        }
        // set chart data source selected offer side as default in last used chart bean
        saveLastUsedChartBean();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void candleTypeChanged(DataPresentationType selectedCandleType) {
        // set selected candle presentation type as default in last used chart bean
        saveLastUsedChartBean();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void tickTypeChanged(DataPresentationType selectedTickType) {
        // set selected tick presentation type as default in last used chart bean
        saveLastUsedChartBean();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void priceRangesPresentationTypeChanged(DataPresentationType priceRangesPresentationType)  {
        // set selected range presentation type as default in last used chart bean
        saveLastUsedChartBean();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pointAndFigurePresentationTypeChanged(DataPresentationType pointAndFigurePresentationType) {
        // set selected point and figure presentation type as default in last used chart bean
        saveLastUsedChartBean();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void tickBarPresentationTypeChanged(DataPresentationType tickBarPresentationType) {
        // set selected tick bar presentation type as default in last used chart bean
        saveLastUsedChartBean();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void renkoPresentationTypeChanged(DataPresentationType renkoPresentationType)  {
        // set selected renko presentation type as default in last used chart bean
        saveLastUsedChartBean();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void nLineBreakPresentationTypeChanged(DataPresentationType nLineBreakPresentationType) {
        // set selected n line break presentation type as default in last used chart bean
        saveLastUsedChartBean();
    }

    @Override
    public void themeChanged(IChartTheme newTheme, IChartTheme oldTheme) {
        // The new theme's name becomes the manager's default before setDefaultTheme is called, and
        // oldTheme is not used, so this chart's theme choice becomes the default for charts set up
        // afterwards.
        ChartThemeManager.getInstance().setDefaultThemeName(newTheme.getName());
        ChartThemeManager.getInstance().setDefaultTheme();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void layerVisibilityChanged(ChartLayer layer, boolean visible) {
        // Layer visibility is not saved on its own; the full chart bean is re-synchronized and
        // stored, as with the presentation-type callbacks above.
        saveLastUsedChartBean();
    }

    /**
     * Save last used chart bean to the client settings storage.
     * 
     */
    private void saveLastUsedChartBean() {
        // The bean is synchronized for this chart id before it is converted. The presentation-type
        // callbacks ignore their argument and rely on this step, so what is stored is the chart
        // state as the bean holds it after synchronization.
        ChartBean chartBean = ddsChartsController.synchronizeAndGetChartBean(chartId);
        LastUsedChartBean lastUsedChartBean = convertToLastUsedChartBean(chartBean);
        clientSettingsStorage.saveLastUsedChartBean(lastUsedChartBean);
    }
}
