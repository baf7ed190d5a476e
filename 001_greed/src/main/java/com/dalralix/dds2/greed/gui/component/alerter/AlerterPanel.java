/*
 * Shows the alerts held by AlertsManager in a table under a toolbar, and keeps the table in step
 * with the manager through its added, edited and deleted callbacks. For each chart id that some
 * alert refers to, it keeps one chart-action listener. That listener repaints affected columns
 * when the chart's instrument, period, offer side or indicators change, and deletes alerts through
 * the manager when their indicators or the chart go away. checkEventsSubscription recomputes the
 * set of listeners after each change to the alerts. clear unregisters the panel and every chart
 * listener, and load and save carry the selected status and filter text through a Properties
 * object.
 */
package com.dalralix.dds2.greed.gui.component.alerter;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.impl.IndicatorWrapper;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.main.DDSChartsActionAdapter;
import com.dalralix.charts.main.DDSChartsControllerImpl;
import com.dalralix.charts.main.interfaces.DDSChartsActionListener;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.dds2.greed.gui.alerts.Alert;
import com.dalralix.dds2.greed.gui.alerts.AlertsListener;
import com.dalralix.dds2.greed.gui.alerts.AlertsManager;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.scrollbar.CommonScrollPane;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JScrollPane;

public class AlerterPanel extends CommonPanel implements AlertsListener {
    private static final String ALERT_STATUS = "alertStatus";
    private static final String FILTER_TEXT = "filterText";

    private final AlerterTable alerterTable;
    private final AlerterToolbarPanel alerterToolbarPanel;
    /**
     * Maps a chart id to the single listener registered with the charts controller for that chart.
     * clear and checkEventsSubscription remove entries here and from the controller together.
     */
    private final Map<Integer, DDSChartsActionListener> chartsActionListeners = new HashMap<>();

    public AlerterPanel() {
        setLayout(new BorderLayout());
        setLafPropertyBackground("CommonPanel.toolbar");

        alerterTable = new AlerterTable(new AlerterTableModel());
        alerterToolbarPanel = new AlerterToolbarPanel(alerterTable);

        JScrollPane scrollPane = new CommonScrollPane(alerterTable);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);

        add(alerterToolbarPanel, BorderLayout.PAGE_START);
        add(scrollPane, BorderLayout.CENTER);

        loadAlerts();

        alerterToolbarPanel.updateAlertGroupsComboBoxModel();

        AlertsManager.getInstance().registerAlertsListener(this);
        UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(this);
    }

    /**
     * Detaches the panel from the alerts manager and from the charts controller. It also empties
     * the map, so a later checkEventsSubscription call starts from no listeners.
     */
    public void clear() {
        AlertsManager.getInstance().unregisterAlertsListener(this);

        for (Map.Entry<Integer, DDSChartsActionListener> entry : chartsActionListeners.entrySet()) {
            DDSChartsControllerImpl.getInstance().removeChartsActionListener(entry.getKey(), entry.getValue());
        }
        chartsActionListeners.clear();
    }

    private void loadAlerts() {
        List<Alert> alerts = AlertsManager.getInstance().getAlerts();
        for (Alert alert : alerts) {
            alerterTable.getModel().addAlert(alert);
        }

        // Subscribes to the charts of the alerts just loaded.
        checkEventsSubscription();
    }

    @Override
    public void alertAdded(Alert alert) {
        alerterTable.getModel().addAlert(alert);
        alerterTable.updateCheckColumnHeader();
        alerterToolbarPanel.updateAlertGroupsComboBoxModel();
        checkEventsSubscription();
    }

    @Override
    public void alertEdited(Alert alert) {
        alerterTable.getModel().editAlert(alert);
        alerterToolbarPanel.updateAlertGroupsComboBoxModel();
        checkEventsSubscription();
    }

    @Override
    public void alertDeleted(Alert alert) {
        alerterTable.getModel().deleteAlert(alert);
        alerterTable.updateCheckColumnHeader();
        alerterToolbarPanel.updateAlertGroupsComboBoxModel();
        checkEventsSubscription();
    }

    private void checkEventsSubscription() {
        List<Alert> alertList = alerterTable.getModel().getAlertList();
        Set<Integer> chartIds = new HashSet<>();
        for (Alert alert : alertList) {
            // A chart id of -1 marks an alert tied to no chart, so such an alert gets no listener.
            if (alert.getChartId() != -1) {
                chartIds.add(alert.getChartId());
            }
        }

        // Iterates over a copy of the keys because entries are removed from the map inside the
        // loop, which would fail on the live key set. For example, with alerts on charts 3 and 5
        // and listeners for 3 and 7, this loop removes 7 and the next one adds 5.
        for (Integer chartId : chartsActionListeners.keySet().toArray(new Integer[0])) {
            if (!chartIds.contains(chartId)) {
                DDSChartsActionListener listener = chartsActionListeners.remove(chartId);
                DDSChartsControllerImpl.getInstance().removeChartsActionListener(chartId, listener);
            }
        }

        for (Integer chartId : chartIds) {
            if (!chartsActionListeners.containsKey(chartId)) {
                // Each listener captures its chart id, so callbacks that receive no chart index
                // still know which rows to refresh or delete.
                DDSChartsActionListener listener = new DDSChartsActionAdapter() {
                    @Override
                    public void instrumentChanged(int idx, Instrument selectedInstrument) {
                        updateColumn(AlerterTableModel.COLUMN_CURRENCY, chartId);
                    }

                    @Override
                    public void jForexPeriodChanged(JForexPeriod jForexPeriod) {
                        updateColumn(AlerterTableModel.COLUMN_CURRENCY, chartId);
                    }

                    @Override
                    public void offerSideChanged(OfferSide newOfferSide) {
                        updateColumn(AlerterTableModel.COLUMN_OFFER_SIDE, chartId);
                    }

                    @Override
                    public void indicatorChanged(IndicatorWrapper indicatorWrapper, int subPanelId, boolean manually) {
                        updateColumn(AlerterTableModel.COLUMN_CONDITION, chartId);
                    }

                    @Override
                    public void indicatorRemoved(IndicatorWrapper indicatorWrapper) {
                        removeAlerts(chartId, Collections.singletonList(indicatorWrapper.getId()));
                    }

                    @Override
                    public void indicatorsRemoved(List<IndicatorWrapper> indicatorWrappers) {
                        removeAlerts(chartId, indicatorWrappers.stream()
                                .map(IndicatorWrapper::getId)
                                .collect(Collectors.toList()));
                    }

                    @Override
                    public void chartClosed(ChartBean chartBean) {
                        // Passing null as the id list makes removeAlerts delete every alert on the
                        // chart.
                        removeAlerts(chartId, null);
                    }
                };
                chartsActionListeners.put(chartId, listener);
                DDSChartsControllerImpl.getInstance().addChartsActionListener(chartId, listener);
            }
        }
    }

    /**
     * Fires a cell update only for rows whose alert belongs to the given chart. rowIndex walks the
     * model, so it is a model index, not a view index.
     */
    private void updateColumn(int columnIndex, int chartId) {
        int rowCount = alerterTable.getModel().getRowCount();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            Alert alert = alerterTable.getModel().getAlert(rowIndex);
            if (alert.getChartId() == chartId) {
                alerterTable.getModel().fireTableCellUpdated(rowIndex, columnIndex);
            }
        }
    }

    private void removeAlerts(int chartId, List<Integer> indicatorIds) {
        List<Alert> alertList = alerterTable.getModel().getAlertList();
        // Iterates over an array copy so the loop is unaffected if the model's list shrinks while
        // alerts are deleted through the manager.
        for (Alert alert : alertList.toArray(new Alert[0])) {
            // && binds tighter than ||, so an alert matches when its chart matches and either no
            // ids are given or its first or second indicator id, when not -1, is in the list. For
            // example, with ids [12], every alert on that chart whose first or second indicator is
            // 12 is deleted.
            if (alert.getChartId() == chartId &&
                    (indicatorIds == null ||
                            alert.getFirstIndicatorId() != -1 && indicatorIds.contains(alert.getFirstIndicatorId()) ||
                            alert.getSecondIndicatorId() != -1 && indicatorIds.contains(alert.getSecondIndicatorId()))) {
                AlertsManager.getInstance().deleteAlert(alert);
            }
        }
    }

    public AlerterTable getTable() {
        return alerterTable;
    }

    /**
     * A missing status passes null to the toolbar, and a missing filter text becomes the empty
     * string.
     */
    public void load(Properties properties) {
        String alertStatus = properties.getProperty(ALERT_STATUS, null);
        alerterToolbarPanel.setSelectedAlertStatus(alertStatus);

        String filterText = properties.getProperty(FILTER_TEXT, "");
        alerterToolbarPanel.setEnteredFilterText(filterText);
    }

    public void save(Properties properties) {
        String alertStatus = alerterToolbarPanel.getSelectedAlertStatus();
        // The status is written only when present, because Properties, being a Hashtable, throws
        // on a null value.
        if (alertStatus != null) {
            properties.put(ALERT_STATUS, alertStatus);
        }

        properties.put(FILTER_TEXT, alerterToolbarPanel.getEnteredFilterText());
    }

}
