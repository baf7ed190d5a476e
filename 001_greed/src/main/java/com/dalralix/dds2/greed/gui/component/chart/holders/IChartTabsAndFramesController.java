package com.dalralix.dds2.greed.gui.component.chart.holders;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.impl.ServiceWrapper;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;
import com.dalralix.dds2.greed.gui.component.chart.ServiceSourceEditorPanel;
import com.dalralix.dds2.greed.gui.component.chart.listeners.IEventHandler;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceTreeController;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.component.widget.editor.EditorWidget;
import com.dalralix.docking.framework.dockable.IDockable;

/**
 * The top (charts) area of the main window and its undocked frames: charts, editors and plug-in
 * widgets are added, found, changed and closed here by their panel id.
 */
public interface IChartTabsAndFramesController extends IEventHandler {

    IDockable getDockable(int panelId);

    IWidget getPanelByPanelId(int panelId);

    void addWidget(IWidget widget);

    void closeWidget(int panelId);

    /** Adds a chart of the bean; with selectExisting an open chart of the same instrument is selected instead. */
    void addChart(ChartBean chartBean, boolean selectExisting);

    /** Adds a chart of the bean beside the chart with the given id (-1: in the area itself). */
    void addChart(ChartBean chartBean, int chartIdWhereToAdd);

    void changeInstrumentForChartPanel(int panelId, Instrument instrument);

    void changePeriodForChartPanel(int panelId, JForexPeriod period);

    void updatePeriod(int chartId, Period period);

    void updateInstrument(int chartId, Instrument instrument);

    void updateDataType(int chartId, DataType dataType);

    void updatePriceRange(int chartId, PriceRange priceRange);

    void updateJForexPeriod(int chartId, JForexPeriod jForexPeriod);

    /** Opens the source in an editor tab of that panel id beside the given dockable (-1: anywhere), or selects the open one. */
    void addServiceSourceEditor(int panelId, ServiceWrapper serviceWrapper, ServiceSourceType serviceSourceType, int dockableIdWhereToAdd);

    /** Opens the source in an editor tab, read-only when asked. */
    void addServiceSourceEditor(int panelId, ServiceWrapper serviceWrapper, ServiceSourceType serviceSourceType, boolean readOnly);

    /** The editor open for that strategy, indicator or plugin file, or null. */
    ServiceSourceEditorPanel getEditorPanel(ServiceWrapper serviceWrapper);

    /** Keeps the chart nodes of the workspace tree in step with the charts. */
    WorkspaceTreeController getWorkspaceController();

    /** The editor tab of that panel id, or null. */
    EditorWidget getEditorPanelByPanelId(int panelId);
}
