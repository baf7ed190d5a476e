/*
 * Checks that periods and sides picked in a chart toolbar's combos reach the chart controller and
 * are saved to the settings storage. It also checks that an instrument change made on the
 * controller shows up in the toolbar. Two listeners registered on the chart id link the controller
 * to the toolbar and to the storage. tearDown removes the chart and the shared storage so later
 * tests start clean.
 */
package com.dalralix.dds2.greed.gui.component.chart.toolbar;

import static org.junit.Assert.assertEquals;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.main.DDSChartsControllerImpl;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.chart.buttons.ButtonPanelActionListener;
import com.dalralix.dds2.greed.gui.component.chart.listeners.ChartToolBarDDSChartsActionListener;
import com.dalralix.dds2.greed.gui.component.widget.chart.SettingsStorageDDSChartsActionAdapter;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class ChartToolBarTest {

    private static final int CHART_ID = 4711;
    private final ClientSettingsStorageImpl storage = new ClientSettingsStorageImpl();
    private final DDSChartsControllerImpl controller = DDSChartsControllerImpl.getInstance();

    @After
    public void tearDown() {
        controller.removeChart(CHART_ID);
        GreedContext.put(GreedContext.SETTINGS_STORAGE, null);
    }

    @Test
    public void pickedPeriodAndSideGoToTheChartAndAreKept() throws Exception {
        GreedContext.put(GreedContext.SETTINGS_STORAGE, storage);
        ChartBean bean = new ChartBean(CHART_ID, Instrument.EURUSD, new JForexPeriod(DataType.TIME_PERIOD_AGGREGATION, Period.ONE_MIN), OfferSide.BID);
        // The chart, the toolbar and the combo picks are all made on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            controller.createNewChartOrGetById(bean, null);
            ChartToolBar toolBar = new ChartToolBar(bean, new ButtonPanelActionListener(CHART_ID, controller));
            // The toolbar listener passes the controller's changes into the combos, and the
            // storage adapter writes the chart bean to storage.
            controller.addChartsActionListener(CHART_ID, new ChartToolBarDDSChartsActionListener(toolBar));
            controller.addChartsActionListener(CHART_ID, new SettingsStorageDDSChartsActionAdapter(bean, storage));
            // Setting the selected item fires the combo's action as a user's pick would, and the
            // ButtonPanelActionListener carries it to the controller.
            combo(toolBar, 1).setSelectedItem(new JForexPeriod(DataType.TIME_PERIOD_AGGREGATION, Period.ONE_HOUR));
            combo(toolBar, 2).setSelectedItem(OfferSide.ASK);
            // The instrument is changed from the controller's side, and combo 0 of the toolbar
            // must follow it.
            controller.changeInstrument(CHART_ID, 0, Instrument.GBPUSD);
            assertEquals(Instrument.GBPUSD, combo(toolBar, 0).getSelectedItem());
        });

        assertEquals(Period.ONE_HOUR, controller.synchronizeAndGetChartBean(CHART_ID).getPeriod());
        // The bean kept in storage must show all three changes: instrument, period and side.
        ChartBean kept = storage.getChartBean(CHART_ID);
        assertEquals(Instrument.GBPUSD, kept.getInstruments()[0]);
        assertEquals(Period.ONE_HOUR, kept.getPeriod());
        assertEquals(OfferSide.ASK, kept.getOfferSide());
    }

    /** The toolbar's combo of that index: instrument, period, side. */
    private static JComboBox<?> combo(ChartToolBar toolBar, int index) {
        // found++ == index compares before it increments, so index 0 returns the first combo; null
        // comes back when there are fewer combos.
        int found = 0;
        for (Component component : toolBar.getComponents()) {
            if (component instanceof JComboBox && found++ == index) {
                return (JComboBox<?>) component;
            }
        }
        return null;
    }
}
