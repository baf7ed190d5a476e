/*
 * Opens a detached order-entry window for GBP/USD after the shared widget setup, and waits until
 * its order widget is on that instrument. It then disposes the window and checks that its order
 * panel is released.
 */
package com.dalralix.dds2.greed.gui.component.detached;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.gui.component.positions.PositionsTableTest;
import com.dalralix.dds2.greed.gui.component.widget.market.orderentry.OrderEntryWidgetTest;

import java.awt.EventQueue;

import org.junit.Test;

public class OrderEntryDetachedTest {

    @Test
    public void detachedWindowOpensItsOwnOrderEntryOnTheInstrumentAndDisposesItOnClose() throws Exception {
        // The shared setup from the order-entry widget test prepares what the widget needs.
        OrderEntryWidgetTest.widget();
        final OrderEntryDetached[] detached = new OrderEntryDetached[1];
        EventQueue.invokeAndWait(() -> {
            detached[0] = new OrderEntryDetached(null, "GBP/USD");
            detached[0].display();
        });
        assertTrue(detached[0].isShowing());
        // The instrument may be set after display returns, so it is polled rather than read once.
        PositionsTableTest.waitFor(() -> Instrument.GBPUSD.equals(detached[0].getOrderWidgetsPanel().getWidget().getInstrument()));
        assertEquals(Instrument.GBPUSD, detached[0].getOrderWidgetsPanel().getWidget().getMediator()
                .getCurrencyPairComboBox().getSelectedInstrument());
        EventQueue.invokeAndWait(() -> detached[0].dispose());
        // This empty task lets the work queued by dispose finish before the panel is checked for
        // null.
        EventQueue.invokeAndWait(() -> { });
        assertNull(detached[0].getOrderWidgetsPanel());
    }
}
