/*
 * Runs one price alert through the alerter, from adding it to its stored result. A
 * bid-above-1.1000 alert on EUR/USD is added, shown in a panel built on the event thread, and fed
 * market states. It must stay active at an equal bid, complete at the first higher bid, and be
 * stored as completed. Prices are fed while the event thread is held, to show that the panel's
 * sorter is not touched from the market side. tearDown removes stored alerts, disposes the alerter
 * and clears the shared context entries the test set.
 */
package com.dalralix.dds2.greed.gui.component.alerter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.alerts.Alert;
import com.dalralix.dds2.greed.gui.alerts.AlertNotification;
import com.dalralix.dds2.greed.gui.alerts.AlertStatus;
import com.dalralix.dds2.greed.gui.alerts.AlertsManager;
import com.dalralix.dds2.greed.gui.alerts.Condition;
import com.dalralix.dds2.greed.gui.component.dowjones.news.DowJonesNewsPanelTest;
import com.dalralix.dds2.greed.gui.component.positions.PositionsTableTest;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;
import com.dalralix.dds2.greed.model.CurrencyMarketWrapper;
import com.dalralix.dds2.greed.service.handler.market.MarketStateController;
import com.dalralix.dds4.transport.msg.system.CurrencyMarket;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;

import java.awt.EventQueue;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;

import org.junit.After;
import org.junit.Test;

public class PriceAlerterTest {

    private final ClientSettingsStorageImpl storage = new ClientSettingsStorageImpl();

    @After
    public void tearDown() {
        // Stored alerts are removed by the string form of their hashCode.
        for (Alert alert : storage.restoreAllAlerts()) {
            storage.removeAlert(String.valueOf(alert.hashCode()));
        }
        PriceAlerter.dispose();
        GreedContext.put(GreedContext.CLIENT_GUI, null);
        GreedContext.put(GreedContext.MARKET_STATE_CONTROLLER, null);
        GreedContext.put(GreedContext.SETTINGS_STORAGE, null);
    }

    @Test
    public void alertFiresOnceTheBidPassesItsPriceAndIsKept() throws Exception {
        // Storage, main form and market controller must be in the shared context before the
        // alerter loads its alerts.
        GreedContext.put(GreedContext.SETTINGS_STORAGE, storage);
        GreedContext.put(GreedContext.CLIENT_GUI, new ClientForm("test"));
        GreedContext.put(GreedContext.MARKET_STATE_CONTROLLER, new MarketStateController());
        PriceAlerter.getInstance().setAlertEvent(AlertNotification.SOUND);
        PriceAlerter.getInstance().loadAlerts();
        Alert alert = new Alert(Instrument.EURUSD, Condition.BID_GREATER, new BigDecimal("1.1000"));
        AlertsManager.getInstance().addAlert(alert);
        // built on the event thread, as its widget is: the table model tells of its rows on that thread
        AlerterPanel[] built = new AlerterPanel[1];
        JFrame frame = new JFrame();
        EventQueue.invokeAndWait(() -> {
            built[0] = new AlerterPanel();
            frame.add(built[0]);
            frame.pack();
            frame.setVisible(true);
        });
        AlerterPanel panel = built[0];
        // the condition's editor opens on the alert's own condition
        AlerterTable table = DowJonesNewsPanelTest.find(panel, AlerterTable.class, null);
        EventQueue.invokeAndWait(() -> {
            table.editCellAt(0, AlerterTableModel.COLUMN_CONDITION);
            assertEquals(Condition.BID_GREATER, table.getCellEditor().getCellEditorValue());
            table.getCellEditor().cancelCellEditing();
        });
        // The status combo is taken as child 5 of the toolbar panel.
        JComboBox<?> status = (JComboBox<?>) DowJonesNewsPanelTest.find(panel, AlerterToolbarPanel.class, null).getComponent(5);
        // Showing the popup is retried until it is visible, because it may not appear after a
        // single pass of the event thread.
        PositionsTableTest.waitFor(() -> {
            EventQueue.invokeAndWait(status::showPopup);
            return status.isPopupVisible();
        });

        // the alert is edited on the market's thread; the table is filtered, so sorted, on the event thread alone
        TableRowSorter<?> sorter = (TableRowSorter<?>) table.getRowSorter();
        RowFilter<?, ?> filter = sorter.getRowFilter();
        // The event thread blocks on this latch, so nothing queued to it can run until countDown.
        CountDownLatch held = new CountDownLatch(1);
        EventQueue.invokeLater(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // A bid of exactly 1.1000 is not greater than the alert's price, so the alert must stay
        // active.
        market("1.1000");
        // The sorter still has the same filter object while the event thread is blocked, so the
        // market update set no new filter from its own thread.
        assertSame(filter, sorter.getRowFilter());
        held.countDown();
        assertEquals(AlertStatus.ACTIVE, alert.getStatus());
        // the status filter's list stays open while the prices come
        EventQueue.invokeAndWait(() -> { });
        assertTrue(status.isPopupVisible());
        // The panel is cleared and the frame disposed first, so the completing price arrives with
        // no GUI attached.
        panel.clear();
        frame.dispose();
        // 1.1002 is above 1.1000, so the alert fires and records 1.1002 as its completed price.
        market("1.1002");
        assertEquals(AlertStatus.COMPLETED, alert.getStatus());
        assertEquals(new BigDecimal("1.1002"), alert.getCompletedPrice());

        // A fresh storage must hold exactly one alert, completed, still with its trigger price
        // 1.1000 rather than the completed price.
        List<Alert> kept = new ClientSettingsStorageImpl().restoreAllAlerts();
        assertEquals(1, kept.size());
        assertEquals(AlertStatus.COMPLETED, kept.get(0).getStatus());
        assertEquals(new BigDecimal("1.1000"), kept.get(0).getPrice());
    }

    private static void market(String bid) {
        // Builds an EUR/USD market with one bid and no asks, then fires it through the controller
        // held in the shared context.
        CurrencyMarket market = new CurrencyMarket();
        market.setInstrumentPrimary("EUR");
        market.setInstrumentSecondary("USD");
        CurrencyOffer offer = new CurrencyOffer();
        offer.setPrice(new BigDecimal(bid));
        market.setBids(Collections.singletonList(offer));
        market.setAsks(Collections.<CurrencyOffer>emptyList());
        GreedContext.getMarketStateController().fireMarketState(new CurrencyMarketWrapper(market));
    }
}
