/*
 * Checks the instant order widget in three steps. With one-click on, the ask button places a
 * market buy of the typed amount, and the test waits for it to fill. The widget's saved properties
 * must name its class id so that a workspace can rebuild it. With one-click off, the same button
 * opens a confirmation dialog whose top line shows a formatted bid. The test shares the session
 * and main window of OrderEntryWidgetTest and turns one-click back on at the end.
 */
package com.dalralix.dds2.greed.gui.component.widget.instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.orders.OrdersProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.dialog.OrderConfirmationDialog;
import com.dalralix.dds2.greed.gui.component.positions.PositionsTableTest;
import com.dalralix.dds2.greed.gui.component.widget.market.orderentry.OrderEntryWidgetTest;
import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.OrderState;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.Test;

public class InstantOrderWidgetTest {

    @Test
    public void askButtonPlacesAOneClickMarketBuyThatFillsAndTheWorkspaceKeepsTheWidget() throws Exception {
        // the services and main window of the order entry widget's test, with one-click on
        OrderEntryWidgetTest.widget();
        GreedContext.put(GreedContext.FEED_DATA_PROVIDER, FeedDataProvider.getDefaultInstance());
        final InstantOrderWidget[] widget = new InstantOrderWidget[1];
        // One-click is switched on before the widget is built and shown in a frame of its own.
        EventQueue.invokeAndWait(() -> {
            ((ClientForm) GreedContext.get(GreedContext.CLIENT_GUI)).getStatusBar().getAccountStatement().getOneClickCheckbox().setSelected(true);
            widget[0] = new InstantOrderWidget(40);
            JFrame window = new JFrame();
            window.add(widget[0]);
            window.pack();
            window.setVisible(true);
        });
        PositionsTableTest.waitFor(() -> {
            // An empty event-thread task in each round lets pending interface updates run before
            // the button state is read.
            EventQueue.invokeAndWait(() -> { });
            // an enabled button sends nothing until the instrument's trading is allowed
            return widget[0].getMediator().getTickerButtonsPanel().getAskButton().isEnabled()
                    && widget[0].getMediator().getTickerButtonsPanel().getAskButton().isTradable();
        });
        // Records the group ids already held, so the new order is known by an id not in this set.
        Set<String> before = new HashSet<String>();
        for (OrderGroupMessage group : OrdersProvider.getInstance().getOrderGroups()) {
            before.add(group.getOrderGroupId());
        }
        EventQueue.invokeAndWait(() -> {
            // typed, and the button clicked before the field loses the focus
            widget[0].getMediator().getAmountSpinnerComboBox().getAmountJSpinner().getEditor().setText("0.2");
            widget[0].getMediator().getTickerButtonsPanel().getAskButton().doClick();
        });
        PositionsTableTest.waitFor(() -> {
            for (OrderGroupMessage group : OrdersProvider.getInstance().getOrderGroups()) {
                OrderMessageExt opening = ProtocolUtils.getOpeningOrder(group);
                // Only a new group whose opening order is FILLED ends the wait, so a pending order
                // keeps it polling. Side and amount are then checked at once, with 0.2 typed
                // giving 200000.
                if (!before.contains(group.getOrderGroupId()) && opening.getState() == OrderState.FILLED) {
                    assertEquals(OrderSide.BUY, opening.getSide());
                    assertEquals(0, new BigDecimal("200000").compareTo(opening.getAmount()));
                    return true;
                }
            }
            return false;
        });
        // the stored workspace names the widget, so it is built again at the next start
        Properties properties = new Properties();
        EventQueue.invokeAndWait(() -> widget[0].save(properties));
        // save is expected to write a key made of the widget's UUID and ".class", with the class
        // id as its value.
        assertEquals("InstantOrderWidget.ID", properties.get(widget[0].getUUID() + ".class"));

        // without one-click the order window shows the instrument's bid and ask
        EventQueue.invokeLater(() -> {
            ((ClientForm) GreedContext.get(GreedContext.CLIENT_GUI)).getStatusBar().getAccountStatement().getOneClickCheckbox().setSelected(false);
            // This click runs inside a task queued with invokeLater, not waited for, so the test
            // thread stays free to find the confirmation dialog the click opens.
            widget[0].getMediator().getTickerButtonsPanel().getAskButton().doClick();
        });
        final OrderConfirmationDialog[] preview = new OrderConfirmationDialog[1];
        PositionsTableTest.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof OrderConfirmationDialog && window.isShowing()) {
                    preview[0] = (OrderConfirmationDialog) window;
                }
            }
            return preview[0] != null;
        });
        EventQueue.invokeAndWait(() -> {
            // The dialog's first line is read from the first JLabel of the component in the NORTH
            // area of its content pane.
            Container north = (Container) ((BorderLayout) preview[0].getContentPane().getLayout()).getLayoutComponent(BorderLayout.NORTH);
            String line = ((JLabel) north.getComponent(0)).getText();
            preview[0].dispose();
            // one-click back on for the order entry tests that share this window
            ((ClientForm) GreedContext.get(GreedContext.CLIENT_GUI)).getStatusBar().getAccountStatement().getOneClickCheckbox().setSelected(true);
            // Checked only after the dialog is disposed and one-click is restored, so a failing
            // check does not leave them for the next tests. The line must start with a bid and
            // hold no unfilled brace.
            assertTrue(line, line.startsWith("Bid 1.") && !line.contains("{"));
        });
    }
}
