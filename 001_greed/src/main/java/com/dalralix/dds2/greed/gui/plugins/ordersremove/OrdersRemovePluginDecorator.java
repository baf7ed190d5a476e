/*
 * Wires the order-removal panel's controls so that every filter change recounts the matching
 * pending orders and shows the count, and the cancel button cancels those orders. All listeners
 * lead to parameterChanged, which asks the presets panel to accept the change, validates the
 * inputs, and calls findOrders to build the list of matching entry, stop-loss and take-profit
 * components. The adjusting flag is shared by the listeners, the cancel button and the background
 * cancel task, and it suppresses recounts while it is set. cancelOrders runs the cancellations off
 * the event thread, then clears the flag and recounts back on the Swing thread.
 */
package com.dalralix.dds2.greed.gui.plugins.ordersremove;

import com.dalralix.api.IEngine;
import com.dalralix.api.IOrder;
import com.dalralix.api.IOrderComponent;
import com.dalralix.api.IStopLossOrder;
import com.dalralix.api.ITakeProfitOrder;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class OrdersRemovePluginDecorator {

    /**
     * The output label shows one of these three texts, chosen by the number of matches.
     */
    private static final String TEXT_NO_ORDERS_FOUND = "No orders found";
    private static final String TEXT_ONE_ORDER_FOUND = "1 order found";
    private static final String TEXT_X_ORDERS_FOUND = "%d orders found";

    private final OrdersRemovePluginMediator mediator;

    /**
     * When true, parameterChanged and the cancel button do nothing. It is set while
     * instrument-dependent panels are being updated and while a cancel task is running.
     */
    private boolean adjusting = false;

    public OrdersRemovePluginDecorator(OrdersRemovePluginMediator mediator) {
        this.mediator = mediator;
    }

    /**
     * The presets panel is updated only after every listener is attached, so any change events
     * that update fires are already handled.
     */
    public void decorate() {
        decorateToolbarPanel();
        decorateInputPanel();
        decorateBottomPanel();
        mediator.getPresetsPanel().updateParameters();
    }

    public void dispose() {
    }


    private void decorateToolbarPanel() {
        mediator.getPresetsPanel().addChangeListener(this::parameterChanged);
        mediator.getLinkageButton().getComponent().addItemListener(e -> {
            // Turning the linkage button on or off couples or decouples the instrument selection
            // with other panels, then the match count is refreshed.
            mediator.getInstrumentComboBox().setLinkedWithOtherPanels(mediator.getLinkageButton().getComponent().isSelected());
            parameterChanged();
        });
    }

    private void decorateInputPanel() {
        mediator.getOrRadioButton().getComponent().addItemListener(this::parameterChanged);
        mediator.getAndRadioButton().getComponent().addItemListener(this::parameterChanged);
        mediator.getInstrumentCheckBox().getComponent().addItemListener(this::parameterChanged);
        mediator.getSideCheckBox().getComponent().addItemListener(this::parameterChanged);
        mediator.getAmountPanel().addSelectableItemListener(this::parameterChanged);
        mediator.getOrderCheckBox().getComponent().addItemListener(this::parameterChanged);
        mediator.getTypeCheckBox().getComponent().addItemListener(this::parameterChanged);
        mediator.getExpirationPanel().addSelectableItemListener(this::parameterChanged);
        mediator.getCommentsCheckBox().getComponent().addItemListener(this::parameterChanged);
        mediator.getInstrumentComboBox().addActionListener(e -> {
            Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
            // The previous flag value is restored rather than reset to false, so a cancel task
            // that is still running stays suppressed.
            boolean oldAdjusting = adjusting;
            adjusting = true;
            // Changing the instrument on these panels may fire their own listeners. With adjusting
            // set, those calls are ignored, and a single recount follows.
            mediator.getAmountPanel().setInstrument(instrument);
            mediator.getExpirationPanel().setInstrument(instrument);
            adjusting = oldAdjusting;
            parameterChanged();
        });
        mediator.getSideComboBox().getComponent().addActionListener(this::parameterChanged);
        mediator.getAmountPanel().addActionListener(this::parameterChanged);
        mediator.getOrderComboBox().getComponent().addActionListener(this::parameterChanged);
        mediator.getTypeComboBox().getComponent().addActionListener(this::parameterChanged);
        mediator.getCommentsTextField().getComponent().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                parameterChanged();
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                parameterChanged();
            }
            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    private void decorateBottomPanel() {
        mediator.getCancelOrdersButton().getComponent().addActionListener(e -> {
            if (adjusting) {
                return; // ignore, while parameters are being adjusted
            }
            if (!validateParameters()) {
                return;
            }
            // The panel's values are stored into the selected preset before searching.
            mediator.getPresetsPanel().applySelectedPreset();
            List<IOrderComponent> orders = findOrders();
            if (!orders.isEmpty()) {
                cancelOrders(orders);
            } else {
                // Nothing matched, so the label and button state are refreshed instead. This
                // disables the button when auto trading is allowed.
                parameterChanged();
            }
        });
        // Without auto trading the button starts disabled, and parameterChanged never enables it.
        if (!mediator.getContext().isAutoTradingAllowed()) {
            mediator.getCancelOrdersButton().getComponent().setEnabled(false);
        }
    }

    private void parameterChanged(EventObject o) {
        parameterChanged();
    }
    
    /**
     * Central refresh step. It stops early when adjusting is set, when the mediator has no plugin,
     * when the presets panel rejects the change, or when the parameters are invalid, leaving the
     * label as it was.
     */
    private void parameterChanged() {
        if (adjusting || mediator.getPlugin() == null) {
            return; // ignore, while parameters are being adjusted
        }
        if (!mediator.getPresetsPanel().parameterChanged()) {
            return; // parameter change is rejected
        }
        if (!validateParameters()) {
            return;
        }
        List<IOrderComponent> orders = findOrders();
        // For example, 0 matches give "No orders found", 1 gives "1 order found", and 3 give "3
        // orders found".
        mediator.getOutputLabel().getComponent().setText(orders.isEmpty() ? TEXT_NO_ORDERS_FOUND : orders.size() == 1 ? TEXT_ONE_ORDER_FOUND : String.format(TEXT_X_ORDERS_FOUND, orders.size()));
        if (mediator.getContext().isAutoTradingAllowed()) {
            mediator.getCancelOrdersButton().getComponent().setEnabled(!orders.isEmpty());
        }
    }

    /**
     * An instrument must always be selected, even when the instrument filter is off. The amount
     * value is checked only while the amount filter is active.
     */
    private boolean validateParameters() {
        Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
        if (instrument == null) {
            return false;
        }
        if (mediator.getAmountPanel().isSelected()) {
            if (!mediator.getAmountPanel().isValidValue()) {
                return false;
            }
        }
        return true;
    }

    private List<IOrderComponent> findOrders() {
        // Strategy 0 means the 'OR' radio button is selected. Strategy 1 means 'AND'.
        final int strategy = mediator.getOrRadioButton().getComponent().isSelected() ? 0 : 1;
        final List<Predicate<IOrderComponent>> checks = new ArrayList<>();
        final boolean considerInstrument = mediator.getInstrumentCheckBox().getComponent().isSelected();
        final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
        final boolean considerSide = mediator.getSideCheckBox().getComponent().isSelected();
        final int side = mediator.getSideComboBox().getComponent().getSelectedIndex();
        if (considerSide) {
            // Side index 0 matches long orders, and any other index matches orders that are not
            // long.
            checks.add(order -> (order.getOrderCommand().isLong() ? 0 : 1) == side);
        }
        final boolean considerAmount = mediator.getAmountPanel().isSelected();
        final BigDecimal amountMil = mediator.getAmountPanel().getValueInMillions();
        if (considerAmount) {
            // Compares the order amount with the panel value in millions, converted to double, for
            // exact equality.
            checks.add(order -> order.getAmount() == amountMil.doubleValue());
        }
        final boolean considerOrder = mediator.getOrderCheckBox().getComponent().isSelected();
        final int kind = mediator.getOrderComboBox().getComponent().getSelectedIndex();
        if (considerOrder) {
            checks.add(order -> {
                int orderKind;
                // The stop-loss and take-profit interface checks come before the command checks,
                // so those components map to 1 and 2 whatever their command.
                if (order instanceof IStopLossOrder) {
                    orderKind = 1; // 'SL'
                } else if (order instanceof ITakeProfitOrder) {
                    orderKind = 2; // 'TP'
                } else if (order.getOrderCommand() == IEngine.OrderCommand.PLACE_BID) {
                    orderKind = 3; // bid
                } else if (order.getOrderCommand() == IEngine.OrderCommand.PLACE_OFFER) {
                    orderKind = 4; // offer
                } else {
                    orderKind = 0; // other entry order
                }
                return orderKind == kind;
            });
        }
        final boolean considerType = mediator.getTypeCheckBox().getComponent().isSelected();
        final int type = mediator.getTypeComboBox().getComponent().getSelectedIndex();
        if (considerType) {
            checks.add(order -> {
                IEngine.OrderCommand orderCommand = order.getOrderCommand();
                // Index 0 matches the four stop commands. Index 1 matches every other command.
                int orderType = orderCommand == IEngine.OrderCommand.BUYSTOP || orderCommand == IEngine.OrderCommand.BUYSTOP_BYBID ||
                                orderCommand == IEngine.OrderCommand.SELLSTOP || orderCommand == IEngine.OrderCommand.SELLSTOP_BYASK ? 0 : 1;
                return orderType == type;
            });
        }
        final boolean considerExpiration = mediator.getExpirationPanel().isSelected();
        final Long timeValue = mediator.getExpirationPanel().getTimeValue();
        // When the expiration panel has no time value, the filter compares against 0.
        final long expirationTime = timeValue != null ? timeValue.longValue() : 0L;
        if (considerExpiration) {
            checks.add(order -> order.getGoodTillTime() == expirationTime);
        }
        final boolean considerComments = mediator.getCommentsCheckBox().getComponent().isSelected();
        final String comments = mediator.getCommentsTextField().getComponent().getText();
        if (considerComments) {
            // An empty text field also matches orders whose comment is null.
            checks.add(order -> comments.equals(order.getComment()) || (comments.isEmpty() && order.getComment() == null));
        }
        final List<IOrderComponent> relevantOrders = new ArrayList<>();
        final List<IOrder> allOrders;
        try {
            allOrders = mediator.getContext().getEngine().getOrders();
        } catch (JFException e) {
            // If the order list cannot be fetched, the error is printed to the console and the
            // empty result is returned, so the label shows no orders.
            e.printStackTrace(mediator.getContext().getConsole().getErr());
            return relevantOrders;
        }
        for (IOrder order : allOrders) {
            // Only opened orders are considered, and only when they are conditional or placed as a
            // bid or offer.
            if ((order.getOrderCommand().isConditional() || order.getOrderCommand() == IEngine.OrderCommand.PLACE_BID || order.getOrderCommand() == IEngine.OrderCommand.PLACE_OFFER) && order.getState() == IOrder.State.OPENED) {
                List<IOrderComponent> components = new ArrayList<>();
                // Each order is expanded into its entry component, any stop-loss and take-profit
                // components, and, for OCO orders, the grouped counterparts. Filters are then
                // applied to each component.
                components.add(order.getEntryOrder());
                if (order.getStopLossOrder() != null) {
                    components.add(order.getStopLossOrder());
                }
                if (order.getTakeProfitOrder() != null) {
                    components.add(order.getTakeProfitOrder());
                }
                if (order.isOCO()) {
                    components.add(order.getGroupedEntryOrder());
                    if (order.getGroupedStopLossOrder() != null) {
                        components.add(order.getGroupedStopLossOrder());
                    }
                    if (order.getGroupedTakeProfitOrder() != null) {
                        components.add(order.getGroupedTakeProfitOrder());
                    }
                }
                if (!considerInstrument && checks.isEmpty()) {
                    relevantOrders.addAll(components); // no filters - think order is fit
                    continue;
                }
                // The instrument filter judges the whole order. Under 'OR', a matching instrument
                // accepts every component without further checks. Under 'AND', a different
                // instrument rejects the order.
                if (considerInstrument) {
                    if (order.getInstrument().equals(instrument)) {
                        if (strategy == 0) {
                            // think order is fit, if the instrument matches with 'OR' filters
                            relevantOrders.addAll(components);
                            continue;
                        }
                    } else if (strategy == 1) {
                        // think order is not fit, if the instrument differs with 'AND' filters
                        continue;
                    }
                }
                // exclude non-relevant orders
                for (Predicate<IOrderComponent> check : checks) {
                    // Under 'OR', a passing component is added once. For example, a component that
                    // passes both the side check and the order-kind check is listed a single time.
                    // Under 'AND', a failing component is removed from the candidates.
                    for (Iterator<IOrderComponent> iter = components.iterator(); iter.hasNext(); ) {
                        IOrderComponent component = iter.next();
                        if (check.test(component)) {
                            // the component passes the filter
                            if (strategy == 0 && !relevantOrders.contains(component)) {
                                // think order is fit
                                relevantOrders.add(component);
                            }
                        } else if (strategy == 1) {
                            // a negative filter for 'AND' filters
                            iter.remove(); // suppose the component is not fit
                        }
                    }
                    // Stops early when 'AND' has removed every candidate, or when all candidates
                    // are already in the result.
                    if (components.isEmpty() || relevantOrders.containsAll(components)) {
                        break; // nothing left to check
                    }
                }
                // Under 'OR', components were added while checking. Under 'AND', only the
                // survivors are added here.
                if (strategy == 1) {
                    // remaining components passed all filters
                    relevantOrders.addAll(components);
                }
            }
        }
        return relevantOrders;
    }

    /**
     * The button is disabled and adjusting is set before the task starts, so further clicks and
     * recounts are ignored until it finishes.
     */
    private void cancelOrders(final List<IOrderComponent> orders) {
        if (!mediator.getContext().isAutoTradingAllowed()) {
            return;
        }
        mediator.getCancelOrdersButton().getComponent().setEnabled(false);
        adjusting = true;
        mediator.getContext().executeTask(() -> {
            try {
                // All cancel requests are sent first, then each order is waited on in turn with a
                // 5000 timeout, so the waits can overlap.
                for (IOrderComponent order : orders) {
                    order.cancel();
                }
                for (IOrderComponent order : orders) {
                    order.waitForUpdate(5000);
                }
            } catch (Throwable th) {
                th.printStackTrace(mediator.getContext().getConsole().getErr());
            } finally {
                // Runs whether or not the task failed. It clears the flag on the Swing thread and
                // recounts, which enables the button again if matches remain.
                SwingUtilities.invokeLater(() -> {
                    adjusting = false;
                    parameterChanged();
                });
            }
            return null;
        });
    }
}
