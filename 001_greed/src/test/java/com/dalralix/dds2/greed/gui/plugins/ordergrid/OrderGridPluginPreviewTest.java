/*
 * Opens an hourly EUR/USD bid chart with id 77 on the Swing thread and starts the order-grid
 * plugin with two orders ten pips apart. It then clicks the visual-preview button twice. The first
 * click must put lines named for grid indexes 0 and 1 and the instrument onto that chart. The
 * second click must take both lines away again.
 */
package com.dalralix.dds2.greed.gui.plugins.ordergrid;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dalralix.api.DataType;
import com.dalralix.api.IChart;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.main.DDSChartsControllerImpl;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.dds2.greed.gui.plugins.PluginTestHost;

import java.math.BigDecimal;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class OrderGridPluginPreviewTest {

    @Test
    public void visualPreviewDrawsTheGridOnTheChartsOfTheInstrumentAndTakesItAway() throws Exception {
        DDSChartsControllerImpl charts = DDSChartsControllerImpl.getInstance();
        SwingUtilities.invokeAndWait(() -> charts.createNewChartOrGetById(new ChartBean(77, Instrument.EURUSD,
                new JForexPeriod(DataType.TIME_PERIOD_AGGREGATION, Period.ONE_HOUR), OfferSide.BID), null));
        IChart chart = charts.getIChart(77);
        OrderGridPluginMediator mediator = PluginTestHost.start(OrderGridPlugin.class, "numberOfOrders", 2,
                "priceStepPips", BigDecimal.TEN);
        // Waits until the first-price spinner holds a valid value, so the preview has a starting
        // price to draw from.
        PluginTestHost.waitFor(() -> mediator.getFirstOrderPriceSpinner().getLastValidValue() != null);

        SwingUtilities.invokeAndWait(() -> mediator.getVisualPreviewButton().getComponent().doClick());
        PluginTestHost.waitFor(() -> chart.get("_order_grid_line_1_EUR/USD") != null);
        assertNotNull(chart.get("_order_grid_line_0_EUR/USD"));
        // The same button toggles the preview off; the removal is polled the same way because it
        // also happens after the click.
        SwingUtilities.invokeAndWait(() -> mediator.getVisualPreviewButton().getComponent().doClick());
        PluginTestHost.waitFor(() -> chart.get("_order_grid_line_0_EUR/USD") == null);
        assertNull(chart.get("_order_grid_line_1_EUR/USD"));
    }
}
