/*
 * Drives the main order entry widget against a live test session: one-click market buy,
 * conditional entry, tick-button colour mode, market depth rows, confirmation of an amount above
 * the maximum, the place-bid dialog and amount units. widget() builds the static form and widget
 * once, and other test classes call it too; ownWindow puts this form back into the context before
 * each test. New orders are found by recording the order group ids held and waiting for an id that
 * was not there. Tests that turn one-click off or change units turn them back, since later tests
 * expect one-click on and amounts in millions.
 */
package com.dalralix.dds2.greed.gui.component.widget.market.orderentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalralix.api.Instrument;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.orders.OrdersProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.ForexUnits;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.component.dialog.OrderConfirmationDialog;
import com.dalralix.dds2.greed.gui.component.dialog.order.custom.CustomRequestDialog;
import com.dalralix.dds2.greed.gui.component.orders.validation.ErrorMessageDialog;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.component.PriceSpinner;
import com.dalralix.dds2.greed.gui.component.orders.ConditionalOrderEntryPanel;
import com.dalralix.dds2.greed.gui.component.positions.PositionsTableTest;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMode;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorPopupBuilder;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountChanger;
import com.dalralix.dds2.greed.gui.util.spinners.AmountSpinnerComboBox;
import com.dalralix.dds2.greed.service.handler.amount.LotAmountUnitsController;
import com.dalralix.dds2.greed.service.handler.conditional.ConditionalOrderWidgetStateController;
import com.dalralix.dds2.greed.service.handler.instrument.InstrumentEventManager;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.InstrumentTradabilityStateManager;
import com.dalralix.dds2.greed.service.handler.tickbutton.TickButtonColorController;
import com.dalralix.dds2.greed.service.handler.widget.WidgetEventManager;
import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.OrderState;

import com.dalralix.ui.l10n.LocalizationManager;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class OrderEntryWidgetTest {

    /**
     * Shared by every test here and by the test classes that call widget(); both are built once on
     * the event thread.
     */
    private static ClientForm form;
    private static OrderEntryWidget widget;

    /** The services the start registers, a main window with one-click on, and the main order entry widget. */
    @BeforeClass
    public static void widget() throws Exception {
        // A second call returns at once, so the window, widget and services built by the first
        // call are reused.
        if (widget != null) {
            return;
        }
        // The session and the services are registered in GreedContext before the window and the
        // widget are built.
        PositionsTableTest.session();
        GreedContext.put(GreedContext.FEED_DATA_PROVIDER, FeedDataProvider.getDefaultInstance());
        GreedContext.put(GreedContext.INSTRUMENT_EVENT_MANAGER, new InstrumentEventManager());
        GreedContext.put(GreedContext.INSTRUMENT_TRADABILITY_STATE_MANAGER, new InstrumentTradabilityStateManager());
        GreedContext.put(GreedContext.LOT_AMOUNT_UNITS_CONTROLLER, new LotAmountUnitsController());
        GreedContext.put(GreedContext.TICK_BUTTON_COLOR_CONTROLLER, new TickButtonColorController());
        GreedContext.put(GreedContext.CONDITIONAL_ORDER_WIDGET_STATE_CONTROLLER, new ConditionalOrderWidgetStateController());
        GreedContext.put(GreedContext.WIDGET_EVENT_MANAGER, new WidgetEventManager());
        EventQueue.invokeAndWait(() -> {
            form = new ClientForm("test");
            GreedContext.put(GreedContext.CLIENT_GUI, form);
            form.getStatusBar().getAccountStatement().getOneClickCheckbox().setSelected(true);
            widget = new OrderEntryWidget(1);
            JFrame window = new JFrame();
            window.add(widget);
            window.pack();
            window.setVisible(true);
        });
        // Waits until the ask button is enabled and has a price, so the widget has a quote before
        // any test clicks. Each round first lets pending event-thread work run.
        PositionsTableTest.waitFor(() -> {
            EventQueue.invokeAndWait(() -> { });
            return widget.getMediator().getTickerButtonsPanel().getAskButton().isEnabled()
                    && widget.getMediator().getTickerButtonsPanel().getAskButton().getPrice() != null;
        });
    }

    /** Other tests put windows of their own in the context; the widget's clicks read this one's one-click. */
    @Before
    public void ownWindow() {
        GreedContext.put(GreedContext.CLIENT_GUI, form);
    }

    private static Set<String> groupIds() {
        Set<String> ids = new HashSet<String>();
        for (OrderGroupMessage group : OrdersProvider.getInstance().getOrderGroups()) {
            ids.add(group.getOrderGroupId());
        }
        return ids;
    }

    /** Waits for a group that was not held before and returns it. */
    private static OrderGroupMessage newGroup(Set<String> before) throws Exception {
        // Returns the first unseen group in the provider's order; if several appear, only that one
        // is returned.
        final OrderGroupMessage[] found = new OrderGroupMessage[1];
        PositionsTableTest.waitFor(() -> {
            for (OrderGroupMessage group : OrdersProvider.getInstance().getOrderGroups()) {
                if (!before.contains(group.getOrderGroupId())) {
                    found[0] = group;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Same search as in the conditional widget test. It goes depth first, and the text is a
     * localization key compared with a button's text, so only a button type may be paired with a
     * text. A null text matches the first component of the type.
     */
    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && (text == null || LocalizationManager.getText(text).equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void askButtonPlacesAOneClickMarketBuyOfTheAmount() throws Exception {
        Set<String> before = groupIds();
        EventQueue.invokeAndWait(() -> {
            // typed, and the button clicked before the field loses the focus
            widget.getMediator().getAmountSpinnerComboBox().getAmountJSpinner().getEditor().setText("0.3");
            widget.getMediator().getTickerButtonsPanel().getAskButton().doClick();
        });
        // newGroup returns as soon as the group exists, possibly before it fills, so the wait
        // below checks that same id until its opening order is FILLED; 0.3 typed gives 300000.
        String id = newGroup(before).getOrderGroupId();
        PositionsTableTest.waitFor(() -> {
            for (OrderGroupMessage group : OrdersProvider.getInstance().getOrderGroups()) {
                if (group.getOrderGroupId().equals(id) && ProtocolUtils.getOpeningOrder(group).getState() == OrderState.FILLED) {
                    OrderMessageExt opening = ProtocolUtils.getOpeningOrder(group);
                    assertEquals(OrderSide.BUY, opening.getSide());
                    assertEquals(0, new BigDecimal("300000").compareTo(opening.getAmount()));
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void conditionalEntryIsPlacedAsAPendingOrderAndThePanelCleared() throws Exception {
        Set<String> before = groupIds();
        // A stop price 0.0150 below the best bid; for example, a bid of 1.1000 gives 1.0850, so
        // the entry stays pending in state CREATED with that stop price.
        BigDecimal price = GreedContext.getMarketView().getBestOffer("EUR/USD", OfferSide.BID).getPrice()
                .subtract(new BigDecimal("0.0150"));
        EventQueue.invokeAndWait(() -> {
            ConditionalOrderEntryPanel panel = widget.getMediator().getConditionalOrderEntryPanel();
            JCheckBox entry = find(panel, JCheckBox.class, "check.entry");
            entry.doClick();
            find(panel, PriceSpinner.class, null).setText(price.toPlainString(), Instrument.EURUSD);
            find(panel, AbstractButton.class, "button.submit").doClick();
        });
        OrderGroupMessage group = newGroup(before);
        OrderMessageExt opening = ProtocolUtils.getOpeningOrder(group);
        assertEquals(OrderState.CREATED, opening.getState());
        assertEquals(0, price.compareTo(opening.getPriceStop()));
        // After the submit, the panel's entry checkbox is expected to be cleared.
        EventQueue.invokeAndWait(() -> assertTrue(!widget.getMediator().getConditionalOrderEntryPanel().isEntryChecked()));
    }

    @Test
    public void colourModeChosenFromTheMenuReachesTheTickButtons() throws Exception {
        EventQueue.invokeAndWait(() -> {
            JPopupMenu menu = new JPopupMenu();
            new TickButtonColorPopupBuilder(widget.getOrderWidgetPanelID()).fill(menu);
            // With a null text the search returns the first button in the menu, depth first, and
            // that button is expected to set MODE_1.
            find(menu, AbstractButton.class, null).doClick();
        });
        // Lets the event queue run past any work the menu click queued before the mode is read.
        EventQueue.invokeAndWait(() -> { });
        assertSame(TickButtonColorMode.MODE_1.getAsk(),
                widget.getMediator().getTickerButtonsPanel().getAskButton().getTickButtonMode());
        assertNotNull(widget.getMediator().getMarketDepthPanel());
    }

    @Test
    public void marketDepthShowsTheChosenNumberOfLevels() throws Exception {
        final JTable[] table = new JTable[1];
        EventQueue.invokeAndWait(() -> {
            widget.setMDRowsCount(10);
            table[0] = find(widget.getMediator().getMarketDepthPanel(), JTable.class, null);
        });
        assertEquals(10, table[0].getRowCount());
        // choosing the instrument of a panel subscribes it with full depth
        GreedContext.getInstrumentEventManager().fireInstrumentSelected(widget.getOrderWidgetPanelID(), Instrument.EURUSD);
        // The wait holds until the tenth row's second column has a value, so all ten levels are
        // filled before the count is cut to three.
        PositionsTableTest.waitFor(() -> table[0].getModel().getValueAt(9, 1) != null);
        EventQueue.invokeAndWait(() -> widget.setMDRowsCount(3));
        assertEquals(3, widget.getMDRowsCount());
        assertEquals(3, table[0].getRowCount());
    }

    /** Clicks the button of the given text in the first window of the type that shows. */
    private static void answer(Class<? extends Window> type, String buttonText) throws Exception {
        final Window[] shown = new Window[1];
        PositionsTableTest.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    shown[0] = window;
                    return true;
                }
            }
            return false;
        });
        // The click is queued, not waited for, since it may open another modal window that the
        // next answer must find.
        EventQueue.invokeLater(() -> find(shown[0], AbstractButton.class, buttonText).doClick());
    }

    @Test
    public void withoutOneClickAnAmountAboveTheMaximumIsAskedForThenConfirmed() throws Exception {
        // The stored maximum for currency pairs plus one, so that 50 would give 51, is over the
        // limit and so asks for confirmation first.
        BigDecimal max = ((ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE)).restoreMaxAmount(InstrumentsType.FX_CCY);
        Set<String> before = groupIds();
        EventQueue.invokeAndWait(() -> {
            form.getStatusBar().getAccountStatement().getOneClickCheckbox().setSelected(false);
            widget.getMediator().getAmountSpinnerComboBox().setValue(max.add(BigDecimal.ONE));
        });
        // Queued because the bid click opens modal dialogs. The validation prompt is answered yes
        // and the confirmation then submits, which gives a sell.
        EventQueue.invokeLater(() -> widget.getMediator().getTickerButtonsPanel().getBidButton().doClick());
        answer(ErrorMessageDialog.class, "button.validation.yes");
        answer(OrderConfirmationDialog.class, "button.validation.submit.orders");
        OrderMessageExt opening = ProtocolUtils.getOpeningOrder(newGroup(before));
        assertEquals(OrderSide.SELL, opening.getSide());
        // One-click and an amount of 1 are restored for the other tests.
        EventQueue.invokeAndWait(() -> {
            form.getStatusBar().getAccountStatement().getOneClickCheckbox().setSelected(true);
            widget.getMediator().getAmountSpinnerComboBox().setValue(BigDecimal.ONE);
        });
    }

    /** A press on the button that takes the focus from the price, as a mouse press does. */
    private static void pressTakingFocus(PriceSpinner price, AbstractButton button) {
        // The model is armed and pressed but not released, so the caller decides whether the
        // release fires, since DefaultButtonModel fires the action when pressed is cleared while
        // still armed. Each focus listener of the price editor gets a focus-lost event that names
        // the button as the opposite component.
        button.getModel().setArmed(true);
        button.getModel().setPressed(true);
        for (FocusListener listener : price.getEditor().getFocusListeners()) {
            listener.focusLost(new FocusEvent(price.getEditor(), FocusEvent.FOCUS_LOST, false, button));
        }
    }

    @Test
    public void placeBidOpensTheBidRequestOfTheInstrument() throws Exception {
        EventQueue.invokeAndWait(() -> widget.getMediator().getPlaceBidButton().doClick());
        final CustomRequestDialog[] dialog = new CustomRequestDialog[1];
        PositionsTableTest.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof CustomRequestDialog && window.isShowing()) {
                    dialog[0] = (CustomRequestDialog) window;
                    return true;
                }
            }
            return false;
        });
        assertEquals(Instrument.EURUSD, dialog[0].getInstrument());
        // a bid far below the market waits; cancel then withdraws it
        Set<String> before = groupIds();
        EventQueue.invokeAndWait(() -> {
            PriceSpinner price = find(dialog[0].getContentPane(), PriceSpinner.class, null);
            AbstractButton submit = find(dialog[0].getContentPane(), AbstractButton.class, "button.submit");
            // 1.05 is the last valid price, and the order placed at the end is expected at 1.05,
            // so the invalid text typed twice below is not kept.
            price.setValue(new BigDecimal("1.05"));
            // an invalid price sends nothing, also when the press on Submit takes the focus first
            price.getEditor().setText("1.123456");
            pressTakingFocus(price, submit);
            // Released while still armed, so this is a full click on Submit with the invalid text
            // in the field.
            submit.getModel().setPressed(false);
            submit.getModel().setArmed(false);
            // a press slid off Submit sends nothing, and the next Submit sends the price shown
            price.getEditor().setText("1.123456");
            pressTakingFocus(price, submit);
            // Disarmed before the release, so no action fires, just as when the mouse slides off
            // the button.
            submit.getModel().setArmed(false);
            submit.getModel().setPressed(false);
            // typed, and submitted before the field loses the focus
            find(dialog[0].getContentPane(), AmountSpinnerComboBox.class, null).getAmountJSpinner().getEditor().setText("0.35");
            submit.doClick();
        });
        OrderGroupMessage placed = newGroup(before);
        assertEquals(0, new BigDecimal("1.05").compareTo(ProtocolUtils.getOpeningOrder(placed).getPriceClient()));
        assertEquals(0, new BigDecimal("350000").compareTo(ProtocolUtils.getOpeningOrder(placed).getAmount()));
        // Cancel is expected to withdraw the pending order, which removes its group, and to
        // dispose the dialog.
        EventQueue.invokeAndWait(() -> find(dialog[0].getContentPane(), AbstractButton.class, "button.cancel").doClick());
        PositionsTableTest.waitFor(() -> !groupIds().contains(placed.getOrderGroupId()));
        assertFalse(dialog[0].isDisplayable());
    }

    @Test
    public void lotAmountUnitChosenAppliesToTheAmountAndItsLabel() throws Exception {
        // Switching to thousands is expected to change the spinner's units, reset its value to the
        // default amount for those units and relabel the conditional panel. finally switches back
        // to millions, which the other tests' amounts rely on.
        EventQueue.invokeAndWait(() -> LotAmountChanger.changeAmountUnits(InstrumentsType.FX_CCY, ForexUnits.THOUSANDS));
        try {
            assertSame(ForexUnits.THOUSANDS, widget.getMediator().getAmountSpinnerComboBox().getAmountJSpinner().getAmountUnits());
            assertEquals(0, ForexUnits.THOUSANDS.getDefaultAmount().compareTo(
                    (BigDecimal) widget.getMediator().getAmountSpinnerComboBox().getValue()));
            assertEquals("Amount (thousands)",
                    widget.getMediator().getConditionalOrderEntryPanel().getAmountLabel().getText());
        } finally {
            EventQueue.invokeAndWait(() -> LotAmountChanger.changeAmountUnits(InstrumentsType.FX_CCY, ForexUnits.MILLIONS));
        }
    }
}
