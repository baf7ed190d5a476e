/*
 * Wires listeners onto the order-grid plugin's Swing controls, which it gets from the mediator.
 * Most edits end in parameterChanged, which validates the inputs, obtains the instrument's last
 * tick, builds a grid of OrderData, rewrites the max profit and max loss labels and, when visual
 * preview is on, draws entry, stop-loss and take-profit lines on the instrument's charts. The
 * submit button takes the same path, then sends the orders through the engine on a context task.
 * The adjusting flag mutes listener reactions while the code itself sets controls or waits for a
 * tick, and executing blocks a second submit while one runs. The last* fields remember what was
 * drawn, so old lines can be found by name and removed. decorate must run once before the controls
 * react, and dispose turns off price picking and clears the lines.
 */
package com.dalralix.dds2.greed.gui.plugins.ordergrid;

import com.dalralix.api.ChartObjectAdapter;
import com.dalralix.api.ChartObjectEvent;
import com.dalralix.api.IChart;
import com.dalralix.api.IChartObject;
import com.dalralix.api.ICurrency;
import com.dalralix.api.IEngine;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.chart.IChartTheme;
import com.dalralix.api.drawings.IEntryOrderChartObject;
import com.dalralix.api.drawings.IOrderLineChartObject;
import com.dalralix.api.plugins.ui.JFCheckBox;
import com.dalralix.api.plugins.ui.JFLabel;
import com.dalralix.api.plugins.ui.JFNumberSpinner;
import com.dalralix.api.plugins.ui.JFOrderAmountPanel;
import com.dalralix.api.plugins.ui.JFOrderTimeLimitationPanel;
import com.dalralix.api.plugins.ui.JFPriceSpinner;
import com.dalralix.api.plugins.ui.JFRadioButton;
import com.dalralix.api.plugins.ui.JFSlippagePanel;
import com.dalralix.api.plugins.ui.JFToggleButton;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Decorates Order Grid plugin controls and performs valueChanged actions on parameter changes.
 */
class OrderGridPluginDecorator {
    /**
     * Forced into the amount multiplier spinner when the golden-ratio check box is selected, and
     * the spinner is then disabled.
     */
    private static final BigDecimal GOLDEN_RATIO = new BigDecimal("1.618");
    /**
     * Smallest step, in pips, that a dragged line may produce: the drag handlers replace smaller
     * or sign-flipped results with plus or minus 0.1.
     */
    private static final BigDecimal MIN_PRICE_STEP = new BigDecimal("0.1");
    /**
     * Start of each generated order label. generateOrderLabel pads it with random base-36 digits
     * and lowercases it.
     */
    private static final String ORDER_LABEL_PREFIX = "OGP";
    // line types
    private static final int ENTRY_TYPE = 0;
    /**
     * Type codes also serve as the column index into valueChangeable, so they must stay in 0..2.
     * drawLine uses them to pick the factory method.
     */
    private static final int SL_TYPE = 1;
    private static final int TP_TYPE = 2;
    // chart object names
    private static final String ORDER_ENTRY_LINE = "_order_grid_line";
    /**
     * Each chart object name is built as base + '_' + order index + '_' + instrument, which makes
     * it unique per order and instrument so removeLine can find it again.
     */
    private static final String ORDER_STOP_LOSS_LINE = "_order_grid_sl_line";
    private static final String ORDER_TAKE_PROFIT_LINE = "_order_grid_tp_line";
    // texts
    private static final String TEXT_LIMIT = "LIMIT";
    /**
     * Shown as the last info string on entry lines, depending on which strategy radio button is
     * selected.
     */
    private static final String TEXT_STOP = "STOP";
    /**
     * Unit suffix appended by formatProfitLossPips to the per-order SL and TP line labels.
     */
    private static final String TEXT_PIPS = "pips";
    //Plugin VARIABLES
    private final OrderGridPluginMediator mediator;
    /**
     * Source of the random digits in generateOrderLabel.
     */
    private final Random random = new Random();
    /**
     * True while this code sets controls itself or while an asynchronous tick fetch is pending.
     * parameterChanged and the submit button ignore events while it is set.
     */
    private boolean adjusting = false;
    /**
     * True only during the combo-box change caused by a chart price pick with a real price, so the
     * instrument listener does not fetch a default price that would overwrite the picked one.
     */
    private boolean pickingPrice = false;
    /**
     * Volatile because the context task clears it on another thread while the submit listener
     * reads it on the Swing thread.
     */
    private volatile boolean executing = false;
    /**
     * Together with the next three fields, records what drawLines last drew. removeAllLines and
     * the incremental cleanup rebuild line names from these values.
     */
    private int lastOrdersCount = 0;
    private Instrument lastInstrument;
    private boolean lastSLVisible;
    private boolean lastTPVisible;
    /**
     * Lazily filled cache of drag handlers, indexed by order number and line type. The order index
     * must stay below 20.
     */
    private final ValueChangeable[][] valueChangeable = new ValueChangeable[20][3];

    /**
     * Initialization constructor.
     */
    OrderGridPluginDecorator(OrderGridPluginMediator mediator) {
        // The mediator supplies every control, the plugin context and the plugin reference that
        // this class reads.
        this.mediator = mediator;
    }

    /**
     * Adds valueChanged actions and initializes the plugin GUI components.
     */
    public void decorate() {
        // Listeners are registered first, so the preset values loaded below go through them while
        // adjusting suppresses their effect.
        decorateToolbarPanel();
        decorateInstrumentPanel();
        decorateStrategyPanel();
        decorateAmountSettingsPanel();
        decorateEntrySettingsPanel();
        decorateCloseSettingsPanel();
        decorateBottomPanel();
        // update plugin GUI with last valid parameter values
        adjusting = true;
        // Runs with adjusting raised so that loading preset values does not trigger a
        // recalculation per control. The full recalculation comes afterwards from setDefaultPrice,
        // through the tick fetch.
        mediator.getPresetsPanel().updateParameters();
        adjusting = false;
        // get the last Ask
        fetchLastTickAsync(this::setDefaultPrice);
    }

    /**
     * Leaves price-picking mode on every chart before removing the drawn lines. removeAllLines
     * relies on the remembered last* state to name them.
     */
    public void dispose() {
        switchPickingPriceMode(false);
        removeAllLines();
    }

    /**
     * Preset changes, the preview toggle and the linkage toggle all end in parameterChanged.
     * Turning preview off makes parameterChanged remove the lines.
     */
    private void decorateToolbarPanel() {
        // Presets Panel
        mediator.getPresetsPanel().addChangeListener(this::parameterChanged);
        // Visual Preview button
        ((JToggleButton) mediator.getVisualPreviewButton().getComponent()).addItemListener(this::parameterChanged);
        // Linkage button
        ((JToggleButton) mediator.getLinkageButton().getComponent()).addItemListener(e -> {
            // Copies the toggle state to the combo box so it follows or ignores the instrument
            // selection of other panels.
            mediator.getInstrumentComboBox().setLinkedWithOtherPanels(((JToggleButton) mediator.getLinkageButton().getComponent()).isSelected());
            parameterChanged();
        });
    }

    private void decorateInstrumentPanel() {
        // Lines are removed before the controls switch, because removeAllLines names them with the
        // previous instrument.
        mediator.getInstrumentComboBox().addActionListener(e -> {
            removeAllLines();
            final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
            // Restores the previous flag rather than clearing it, since an in-flight tick fetch
            // may already have raised it.
            final boolean oldAdjusting = adjusting;
            adjusting = true;
            mediator.getFirstOrderAmountPanel().setInstrument(instrument);
            mediator.getFirstOrderPriceSpinner().setInstrument(instrument);
            mediator.getSlippagePanel().setInstrument(instrument);
            mediator.getOrderTimeLimitationPanel().setInstrument(instrument);
            adjusting = oldAdjusting;
            // Skipped during a chart pick, because the picked price is written to the spinner
            // right after this listener returns.
            if (!pickingPrice) {
                fetchLastTickAsync(this::setDefaultPrice);
            }
        });
    }

    /**
     * Puts both radio buttons in one ButtonGroup with limit orders selected by default. Slippage
     * is only editable for stop orders, which matches prepareOrders zeroing slippage for limit
     * orders.
     */
    private void decorateStrategyPanel() {
        final JFRadioButton comeBackRadioButton = mediator.getLimitOrdersRadioButton();
        final JFRadioButton breakThroughRadioButton = mediator.getStopOrdersRadioButton();
        final ButtonGroup buttonGroup = new ButtonGroup();
        // The ButtonGroup makes the two strategies mutually exclusive, so each switch fires item
        // events on both buttons.
        buttonGroup.add((AbstractButton) comeBackRadioButton.getComponent());
        buttonGroup.add((AbstractButton) breakThroughRadioButton.getComponent());
        ((JRadioButton) comeBackRadioButton.getComponent()).setSelected(true);
        ((JRadioButton) comeBackRadioButton.getComponent()).addItemListener(e -> {
            mediator.getSlippagePanel().setEnabled(false);
            parameterChanged();
        });
        ((JRadioButton) breakThroughRadioButton.getComponent()).addItemListener(e -> {
            mediator.getSlippagePanel().setEnabled(true);
            parameterChanged();
        });
    }

    /**
     * Sets the amount panel's instrument, then routes amount, multiplier and golden-ratio changes
     * to parameterChanged.
     */
    private void decorateAmountSettingsPanel() {
        final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
        final JFOrderAmountPanel firstOrderAmountPanel = mediator.getFirstOrderAmountPanel();
        final JFLabel amountMultiplierLabel = mediator.getAmountMultiplierLabel();
        final JFNumberSpinner amountMultiplierSpinner = mediator.getAmountMultiplierSpinner();
        final JFCheckBox goldenRatioCheckBox = mediator.getGoldenRatioCheckBox();
        firstOrderAmountPanel.setInstrument(instrument);
        firstOrderAmountPanel.addActionListener(this::parameterChanged);
        ((JSpinner) amountMultiplierSpinner.getComponent()).addChangeListener(this::parameterChanged);
        ((JCheckBox) goldenRatioCheckBox.getComponent()).addItemListener(e -> {
            // Selecting golden ratio locks the multiplier at 1.618 and disables its controls.
            // Deselecting re-enables them but leaves the value as it is.
            if (((JCheckBox) goldenRatioCheckBox.getComponent()).isSelected()) {
                ((JLabel) amountMultiplierLabel.getComponent()).setEnabled(false);
                ((JSpinner) amountMultiplierSpinner.getComponent()).setEnabled(false);
                amountMultiplierSpinner.setValue(GOLDEN_RATIO);
            } else {
                ((JLabel) amountMultiplierLabel.getComponent()).setEnabled(true);
                ((JSpinner) amountMultiplierSpinner.getComponent()).setEnabled(true);
            }
            parameterChanged();
        });
    }

    /**
     * Gives the price, slippage and time panels the current instrument and routes their changes to
     * parameterChanged. The picker toggle only switches chart picking mode.
     */
    private void decorateEntrySettingsPanel() {
        final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
        final JFNumberSpinner numberOfOrdersSpinner = mediator.getNumberOfOrdersSpinner();
        final JFPriceSpinner firstOrderPriceSpinner = mediator.getFirstOrderPriceSpinner();
        final JFToggleButton pricePickerButton = mediator.getPricePickerButton();
        final JFSlippagePanel slippagePanel = mediator.getSlippagePanel();
        final JFNumberSpinner priceStepSpinner = mediator.getPriceStepSpinner();
        final JFOrderTimeLimitationPanel orderTimeLimitationPanel = mediator.getOrderTimeLimitationPanel();
        firstOrderPriceSpinner.setInstrument(instrument);
        slippagePanel.setInstrument(instrument);
        orderTimeLimitationPanel.setInstrument(instrument);
        ((JSpinner) numberOfOrdersSpinner.getComponent()).addChangeListener(this::parameterChanged);
        ((JSpinner) firstOrderPriceSpinner.getComponent()).addChangeListener(this::parameterChanged);
        slippagePanel.addChangeListener(this::parameterChanged);
        ((JSpinner) priceStepSpinner.getComponent()).addChangeListener(this::parameterChanged);
        ((JToggleButton) pricePickerButton.getComponent()).addItemListener(e -> switchPickingPriceMode(((JToggleButton) pricePickerButton.getComponent()).isSelected()));
    }

    /**
     * Each spinner is enabled only while its check box is selected. validateParameters and
     * prepareOrders also ignore an SL or TP spinner whose box is cleared.
     */
    private void decorateCloseSettingsPanel() {
        final JFCheckBox stopLossCheckBox = mediator.getStopLossCheckBox();
        final JFNumberSpinner stopLossSpinner = mediator.getStopLossSpinner();
        ((JCheckBox) stopLossCheckBox.getComponent()).addItemListener(e -> {
            ((JSpinner) stopLossSpinner.getComponent()).setEnabled(((JCheckBox) stopLossCheckBox.getComponent()).isSelected());
            parameterChanged();
        });
        ((JSpinner) stopLossSpinner.getComponent()).addChangeListener(this::parameterChanged);
        final JFCheckBox takeProfitCheckBox = mediator.getTakeProfitCheckBox();
        final JFNumberSpinner takeProfitSpinner = mediator.getTakeProfitSpinner();
        ((JCheckBox) takeProfitCheckBox.getComponent()).addItemListener(e -> {
            ((JSpinner) takeProfitSpinner.getComponent()).setEnabled(((JCheckBox) takeProfitCheckBox.getComponent()).isSelected());
            parameterChanged();
        });
        ((JSpinner) takeProfitSpinner.getComponent()).addChangeListener(this::parameterChanged);
        ((JCheckBox) mediator.getPlaceAllAtFarthestCheckBox().getComponent()).addItemListener(this::parameterChanged);
    }

    /**
     * Comment text edits recalculate on insert and remove. changedUpdate reports attribute changes
     * only, so it is left empty.
     */
    private void decorateBottomPanel() {
        ((JTextField) mediator.getCommentsTextField().getComponent()).getDocument().addDocumentListener(new DocumentListener() {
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
        ((JButton) mediator.getSubmitButton().getComponent()).addActionListener(e -> {
            // Ignores clicks while a tick fetch is pending or a previous submission is still
            // running.
            if (adjusting || executing) {
                return;
            }
            if (!validateParameters()) {
                // validate
                return;
            }
            // apply parameters to saved preset
            mediator.getPresetsPanel().applySelectedPreset();
            // disable visual preview
            ((JToggleButton) mediator.getVisualPreviewButton().getComponent()).setSelected(false);
            // get the last Ask
            fetchLastTickAsync(lastTick -> {
                // Builds the grid from a fresh tick rather than reusing the preview, so the
                // direction matches the current Ask.
                final List<OrderData> orders = prepareOrders(lastTick);
                submitOrders(orders);
            });
        });
        // Without auto-trading permission the button is disabled, and submitOrders also returns
        // early.
        if (!mediator.getContext().isAutoTradingAllowed()) {
            ((JButton) mediator.getSubmitButton().getComponent()).setEnabled(false);
        }
    }

    /**
     * Delivers the selected instrument's last tick to the consumer. If the instrument is
     * subscribed and history already has a tick, the consumer runs at once on the calling thread.
     * Otherwise a SwingWorker subscribes if needed and polls history, and the consumer runs later
     * on the Swing thread.
     */
    private void fetchLastTickAsync(Consumer<ITick> consumer) {
        // try to get the last Ask from the cache
        final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
        if (mediator.getContext().getSubscribedInstruments().contains(instrument)) {
            try {
                final long lastTickTime = mediator.getContext().getHistory().getTimeOfLastTick(instrument);
                // A value of -1 means history has no tick time yet, so the code falls through to
                // the asynchronous path.
                if (lastTickTime != -1) {
                    final ITick lastTick = mediator.getContext().getHistory().getLastTick(instrument);
                    if (lastTick != null) {
                        consumer.accept(lastTick);
                        return;
                    }
                }
            } catch (JFException ex) {
                // On a history error the consumer is never called, and there is no asynchronous
                // retry.
                ex.printStackTrace(mediator.getContext().getConsole().getErr());
                return;
            }
        }
        // get the last Ask asynchronously
        adjusting = true;
        // adjusting stays raised until done(), so control events during the wait are ignored.
        new SwingWorker<ITick, Void>() {
            @Override
            protected ITick doInBackground() throws Exception {
                // trigger subscribe if not done yet
                if (!mediator.getContext().getSubscribedInstruments().contains(instrument)) {
                    // Subscribing starts the tick feed that the polling loop below waits for.
                    mediator.getContext().setSubscribedInstruments(Collections.singleton(instrument), true);
                }
                ITick lastTick = null;
                int attempts = 0;
                // Tries at most 10 times, sleeping 100 ms before each retry, so it waits about 900
                // ms before giving up with null.
                while (lastTick == null && attempts < 10) {
                    if (attempts > 0) {
                        Thread.sleep(100);
                    }
                    lastTick = mediator.getContext().getHistory().getLastTick(instrument);
                    attempts++;
                }
                return lastTick;
            }

            @Override
            protected void done() {
                // Cleared before the checks below, so the flag is released even when the result is
                // discarded.
                adjusting = false;
                // The result is dropped if the plugin has gone or the user picked another
                // instrument while waiting.
                if (mediator.getPlugin() == null || !mediator.getInstrumentComboBox().getSelectedInstrument().equals(instrument)) {
                    return;
                }
                ITick lastTick = null;
                try {
                    // An interruption leaves lastTick null, which leads to the not-found message
                    // below.
                    lastTick = get();
                } catch (InterruptedException e) {
                } catch (ExecutionException ex) {
                    if (ex.getCause() != null) {
                        ex.getCause().printStackTrace(mediator.getContext().getConsole().getErr());
                    } else {
                        ex.printStackTrace(mediator.getContext().getConsole().getErr());
                    }
                }
                // Covers both a failed fetch and ten empty polls, and the consumer is not called.
                if (lastTick == null) {
                    mediator.getContext().getConsole().getErr().println("Current price for [" + instrument + "] not found!");
                    return;
                }
                consumer.accept(lastTick);
            }
        }.execute();
    }

    /**
     * Uses BUYLIMIT or BUYSTOP only to tell the spinner which strategy applies when it derives its
     * default from the Ask. The direction is decided later, in prepareOrders.
     */
    private void setDefaultPrice(ITick lastTick) {
        final IEngine.OrderCommand command = ((JRadioButton) mediator.getLimitOrdersRadioButton().getComponent()).isSelected() ?
                IEngine.OrderCommand.BUYLIMIT : IEngine.OrderCommand.BUYSTOP;
        adjusting = true;
        mediator.getFirstOrderPriceSpinner().setDefaultEntryPrice(BigDecimal.valueOf(lastTick.getAsk()), command);
        adjusting = false;
        // Called after adjusting is cleared, so this triggers the full recalculation.
        parameterChanged();
    }

    /**
     * Turns picking on or off on every open chart, not only the selected instrument's. The
     * callback switches the instrument if needed, releases the toggle and writes the price if it
     * is not NaN.
     */
    private void switchPickingPriceMode(boolean isPickingPrice) {
        final Set<IChart> charts = mediator.getContext().getCharts();
        for (IChart chart : charts) {
            chart.switchPickingPriceMode(isPickingPrice, (price, instrument) -> {
                // set instrument
                final Instrument selectedInstrument = mediator.getInstrumentComboBox().getSelectedInstrument();
                if (!selectedInstrument.equals(instrument)) {
                    // Only a real price raises pickingPrice, so a NaN pick still lets the
                    // instrument listener fetch a default price.
                    pickingPrice = !Double.isNaN(price);
                    mediator.getInstrumentComboBox().setSelectedInstrument(instrument);
                    pickingPrice = false;
                }
                // release toggle button
                ((JToggleButton) mediator.getPricePickerButton().getComponent()).setSelected(false);
                // set price
                if (!Double.isNaN(price)) {
                    // Rounded to one decimal more than the pip scale: with pip scale 4, 1.123456
                    // becomes 1.12346.
                    mediator.getFirstOrderPriceSpinner().setValue(
                            BigDecimal.valueOf(price).setScale(instrument.getPipScale() + 1, RoundingMode.HALF_EVEN));
                }
            });
        }
    }

    /**
     * Adapter so event listeners can use a method reference.
     */
    private void parameterChanged(EventObject e) {
        parameterChanged();
    }

    /**
     * Central recalculation. It stops when adjusting, when the plugin is absent, when the presets
     * panel rejects the change or when validation fails. Otherwise it fetches a tick and refreshes
     * the labels and lines.
     */
    private void parameterChanged() {
        // don't check parameters on program adjusting or plugin is uninitialized
        if (adjusting || mediator.getPlugin() == null) {
            return;
        }
        // check preset name
        if (!mediator.getPresetsPanel().parameterChanged()) {
            return;
        }
        // clear chart if visual preview is turned off
        if (!((JToggleButton) mediator.getVisualPreviewButton().getComponent()).isSelected()) {
            // Done before validation, so an invalid input with preview off still clears the chart.
            removeAllLines();
        }
        if (!validateParameters()) {
            // validate
            return;
        }
        // get last Ask and plot the orders
        fetchLastTickAsync(lastTick -> {
            // The same grid feeds both the label totals and the drawn lines, so they always agree.
            final List<OrderData> orders = prepareOrders(lastTick);
            final String[] profitLossLabels = getEstimatedProfitLossLabels(orders);
            String maxProfitText = ((JLabel) mediator.getMaxProfitLabel().getComponent()).getText();
            String maxLossText = ((JLabel) mediator.getMaxLossLabel().getComponent()).getText();
            // Keeps the label text up to and including the first colon and replaces the rest: "Max
            // profit: X" becomes "Max profit: " plus the new value. Without a colon, indexOf gives
            // -1 and the prefix is empty.
            maxProfitText = maxProfitText.substring(0, maxProfitText.indexOf(":") + 1) + " " + profitLossLabels[0];
            maxLossText = maxLossText.substring(0, maxLossText.indexOf(":") + 1) + " " + profitLossLabels[1];
            ((JLabel) mediator.getMaxProfitLabel().getComponent()).setText(maxProfitText);
            ((JLabel) mediator.getMaxLossLabel().getComponent()).setText(maxLossText);
            // Checked again inside the callback because the toggle may have changed while the tick
            // was being fetched.
            if (((JToggleButton) mediator.getVisualPreviewButton().getComponent()).isSelected()) {
                drawLines(orders);
            }
        });
    }

    /**
     * Returns false on the first invalid control. SL and TP spinners count only when their check
     * boxes are selected. The multiplier spinner and the time panel are not checked here.
     */
    private boolean validateParameters() {
        final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
        if (instrument == null) {
            return false;
        }
        if (!mediator.getFirstOrderAmountPanel().isValidValue()) {
            return false;
        }
        if (!mediator.getNumberOfOrdersSpinner().isValidValue()) {
            return false;
        }
        if (!mediator.getFirstOrderPriceSpinner().isValidValue()) {
            return false;
        }
        if (!mediator.getSlippagePanel().isValidValue()) {
            return false;
        }
        if (!mediator.getPriceStepSpinner().isValidValue()) {
            return false;
        }
        if (((JCheckBox) mediator.getStopLossCheckBox().getComponent()).isSelected() && !mediator.getStopLossSpinner().isValidValue()) {
            return false;
        }
        if (((JCheckBox) mediator.getTakeProfitCheckBox().getComponent()).isSelected() && !mediator.getTakeProfitSpinner().isValidValue()) {
            return false;
        }
        return true;
    }

    /**
     * Builds ordersCount orders starting at the first price. The direction comes from the strategy
     * and the Ask, and the grid steps away from the current price. Amounts grow by the multiplier
     * and are rounded to tradable sizes.
     */
    private List<OrderData> prepareOrders(ITick lastTick) {
        final List<OrderData> orders = new ArrayList<>();
        final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
        final boolean limitOrders = ((JRadioButton) mediator.getLimitOrdersRadioButton().getComponent()).isSelected();
        final BigDecimal firstAmountMil = mediator.getFirstOrderAmountPanel().getValueInMillions();
        final BigDecimal martingaleRatio = mediator.getAmountMultiplierSpinner().getLastValidValue();
        final int ordersCount = mediator.getNumberOfOrdersSpinner().getIntValue();
        final BigDecimal firstPrice = mediator.getFirstOrderPriceSpinner().getLastValidValue();
        final BigDecimal slippagePips = mediator.getSlippagePanel().getLastValidValue();
        final BigDecimal priceStepPips = mediator.getPriceStepSpinner().getLastValidValue();
        final Long expirationTime = mediator.getOrderTimeLimitationPanel().getTimeValue();
        final BigDecimal stopLossPips = ((JCheckBox) mediator.getStopLossCheckBox().getComponent()).isSelected() ? mediator.getStopLossSpinner().getLastValidValue() : null;
        final BigDecimal takeProfitPips = ((JCheckBox) mediator.getTakeProfitCheckBox().getComponent()).isSelected() ? mediator.getTakeProfitSpinner().getLastValidValue() : null;
        final boolean placeAllAtFarthest = ((JCheckBox) mediator.getPlaceAllAtFarthestCheckBox().getComponent()).isSelected();
        final String comments = ((JTextField) mediator.getCommentsTextField().getComponent()).getText();
        final IEngine.OrderCommand command;
        if (limitOrders) {
            // A limit price below the Ask buys, otherwise it sells. A stop price above the Ask
            // buys, otherwise it sells. A price equal to the Ask therefore always gives a sell
            // order.
            if (firstPrice.doubleValue() < lastTick.getAsk()) {
                command = IEngine.OrderCommand.BUYLIMIT;
            } else {
                command = IEngine.OrderCommand.SELLLIMIT;
            }
        } else {
            if (firstPrice.doubleValue() > lastTick.getAsk()) {
                command = IEngine.OrderCommand.BUYSTOP;
            } else {
                command = IEngine.OrderCommand.SELLSTOP;
            }
        }
        // Converts pip settings to price distances: with a pip value of 0.0001, a 10-pip step
        // becomes 0.0010.
        final BigDecimal pipValue = BigDecimal.valueOf(instrument.getPipValue());
        final BigDecimal priceStep = priceStepPips.multiply(pipValue);
        final BigDecimal stopLossStep = stopLossPips != null ? stopLossPips.multiply(pipValue) : null;
        final BigDecimal takeProfitStep = takeProfitPips != null ? takeProfitPips.multiply(pipValue) : null;
        BigDecimal stopLossFarthest = null, takeProfitFarthest = null;
        // BUYSTOP and SELLLIMIT grids rise from the first price. Example: first price 1.1000, 3
        // orders, 10-pip step, so the last price is 1.1020. For a BUYSTOP, a 20-pip SL is 1.0980
        // below the first order and a 30-pip TP is 1.1050 above the last.
        if (placeAllAtFarthest) {
            if (command == IEngine.OrderCommand.BUYSTOP || command == IEngine.OrderCommand.SELLLIMIT) {
                final BigDecimal lastPrice = firstPrice.add(priceStep.multiply(BigDecimal.valueOf(ordersCount - 1)));
                if (stopLossStep != null) {
                    stopLossFarthest = command.isLong() ? firstPrice.subtract(stopLossStep) : lastPrice.add(stopLossStep);
                }
                if (takeProfitStep != null) {
                    takeProfitFarthest = command.isLong() ? lastPrice.add(takeProfitStep) : firstPrice.subtract(takeProfitStep);
                }
            } else {
                // BUYLIMIT and SELLSTOP grids fall, so the last price is below the first. SL and
                // TP are measured from whichever end lies on their side.
                final BigDecimal lastPrice = firstPrice.subtract(priceStep.multiply(BigDecimal.valueOf(ordersCount - 1)));
                if (stopLossStep != null) {
                    stopLossFarthest = command.isLong() ? lastPrice.subtract(stopLossStep) : firstPrice.add(stopLossStep);
                }
                if (takeProfitStep != null) {
                    takeProfitFarthest = command.isLong() ? firstPrice.add(takeProfitStep) : lastPrice.subtract(takeProfitStep);

                }
            }
            // Rounded to one digit beyond the pip scale, like the other grid prices.
            if (stopLossFarthest != null) {
                stopLossFarthest = stopLossFarthest.setScale(instrument.getPipScale() + 1, RoundingMode.HALF_EVEN);
            }
            if (takeProfitFarthest != null) {
                takeProfitFarthest = takeProfitFarthest.setScale(instrument.getPipScale() + 1, RoundingMode.HALF_EVEN);
            }
        }
        // The panel gives millions, so 0.01 becomes 10,000 units. The unadjusted amount is kept
        // separately so rounding does not compound between orders.
        BigDecimal curAmount = firstAmountMil.multiply(BigDecimal.valueOf(1_000_000L));
        BigDecimal curUnadjustedAmount = curAmount;
        BigDecimal curPrice = firstPrice;
        for (int i = 0; i < ordersCount; i++) {
            final OrderData order = new OrderData();
            order.label = generateOrderLabel();
            order.orderCommand = command;
            order.amount = curAmount;
            order.price = curPrice;
            // Limit orders get zero slippage, which drawLines then shows as no slippage band.
            if (limitOrders) {
                order.slippagePips = BigDecimal.ZERO;
            } else {
                order.slippagePips = slippagePips;
            }
            // Without a time limit, goodTillTime stays at 0.
            if (expirationTime != null) {
                order.goodTillTime = expirationTime;
            }
            // An empty comment leaves the field null rather than passing an empty string.
            if (!comments.isEmpty()) {
                order.comment = comments;
            }
            if (stopLossStep != null) {
                // In farthest mode every order shares the same SL price.
                if (placeAllAtFarthest && stopLossFarthest != null) {
                    order.stopLossPrice = stopLossFarthest;
                } else {
                    // Long orders put the SL below the entry and short orders put it above.
                    order.stopLossPrice = command.isLong() ? curPrice.subtract(stopLossStep) : curPrice.add(stopLossStep);
                    order.stopLossPrice = order.stopLossPrice.setScale(instrument.getPipScale() + 1, RoundingMode.HALF_EVEN);
                }
            }
            if (takeProfitStep != null) {
                if (placeAllAtFarthest && takeProfitFarthest != null) {
                    order.takeProfitPrice = takeProfitFarthest;
                } else {
                    // Long orders put the TP above the entry and short orders put it below.
                    order.takeProfitPrice = command.isLong() ? curPrice.add(takeProfitStep) : curPrice.subtract(takeProfitStep);
                    order.takeProfitPrice = order.takeProfitPrice.setScale(instrument.getPipScale() + 1, RoundingMode.HALF_EVEN);
                }
            }
            orders.add(order);
            // Example: start 10,000 units, ratio 1.5, increment 1,000. The unadjusted amounts are
            // 15,000, 22,500 and 33,750, and the submitted amounts are 15,000, 22,000 and 33,000.
            curUnadjustedAmount = curUnadjustedAmount.multiply(martingaleRatio);
            curAmount = adjustAmount(curUnadjustedAmount, instrument);
            // Same direction rule as the farthest calculation, so the farthest prices match the
            // real last order.
            if (command == IEngine.OrderCommand.BUYSTOP || command == IEngine.OrderCommand.SELLLIMIT) {
                curPrice = curPrice.add(priceStep);
            } else {
                curPrice = curPrice.subtract(priceStep);
            }
            curPrice = curPrice.setScale(instrument.getPipScale() + 1, RoundingMode.HALF_EVEN);
        }
        return orders;
    }

    /**
     * Submits the orders one after another on a context task. executing is raised before
     * scheduling and cleared in finally. An exception stops the remaining orders and is printed to
     * the console error stream.
     */
    private void submitOrders(List<OrderData> orders) {
        if (!mediator.getContext().isAutoTradingAllowed()) {
            return;
        }
        final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
        executing = true;
        mediator.getContext().executeTask(() -> {
            try {
                for (OrderData order : orders) {
                    // Amounts are kept in units but the engine takes millions: 15,000 becomes
                    // 0.015.
                    double amountMil = order.amount.movePointLeft(6).doubleValue();
                    mediator.getContext().getEngine().submitOrder(
                            order.label,
                            instrument,
                            order.orderCommand,
                            amountMil,
                            order.price.doubleValue(),
                            order.slippagePips != null ? order.slippagePips.doubleValue() : Double.NaN,
                            order.stopLossPrice != null ? order.stopLossPrice.doubleValue() : 0,
                            order.takeProfitPrice != null ? order.takeProfitPrice.doubleValue() : 0,
                            order.goodTillTime,
                            order.comment);
                }
            } catch (Throwable th) {
                // Catches everything so that finally always clears executing.
                th.printStackTrace(mediator.getContext().getConsole().getErr());
            } finally {
                executing = false;
            }
            return null;
        });
    }

    /**
     * Appends base-36 numbers below 100,000,000 (up to six digits each) until the length reaches
     * at least 10, cuts to 9 characters and lowercases, giving "ogp" plus six random characters.
     * Uniqueness is not checked.
     */
    private String generateOrderLabel() {
        String label = ORDER_LABEL_PREFIX;
        while (label.length() < 10) {
            label += Integer.toString(random.nextInt(100000000), 36);
        }
        label = label.substring(0, 9);
        label = label.toLowerCase();
        return label;
    }

    /**
     * Rounds down to a multiple of the trade increment, then raises to the minimum. Example with
     * increment 1,000 and minimum 1,000: 22,500 gives 22,000, and 400 gives 0, raised to 1,000.
     */
    private BigDecimal adjustAmount(BigDecimal amount, Instrument instrument) {
        final BigDecimal minTradeAmount = BigDecimal.valueOf(instrument.getMinTradeAmount());
        final BigDecimal tradeAmountIncrement = BigDecimal.valueOf(instrument.getTradeAmountIncrement());
        final BigDecimal[] divAndMod = amount.divideAndRemainder(tradeAmountIncrement);

        if (divAndMod[1].compareTo(BigDecimal.ZERO) != 0) {
            // round the amount down to a multiple of the trade amount increment
            amount = divAndMod[0].multiply(tradeAmountIncrement);
        }
        if (amount.compareTo(minTradeAmount) < 0) {
            amount = minTradeAmount;
        }
        return amount;
    }

    /**
     * Sums the per-order profits and losses. A total stays null, so its label is empty, when no
     * order has a TP or an SL. Index 0 is profit and index 1 is loss, which is negative.
     */
    private String[] getEstimatedProfitLossLabels(List<OrderData> orders) {
        final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
        BigDecimal sumProfit = null, sumLoss = null;
        for (OrderData order : orders) {
            final BigDecimal[] profitLoss = calculateProfitLoss(order, instrument);
            if (profitLoss[0] != null) {
                if (sumProfit == null) {
                    sumProfit = BigDecimal.ZERO;
                }
                sumProfit = sumProfit.add(profitLoss[0]);
            }
            if (profitLoss[1] != null) {
                if (sumLoss == null) {
                    sumLoss = BigDecimal.ZERO;
                }
                sumLoss = sumLoss.add(profitLoss[1]);
            }
        }
        String profitLabel = "";
        String lossLabel = "";
        if (sumProfit != null) {
            profitLabel = formatProfitLoss(sumProfit, instrument);
        }
        if (sumLoss != null) {
            lossLabel = formatProfitLoss(sumLoss, instrument);
        }
        return new String[]{profitLabel, lossLabel};
    }

    /**
     * Returns {profit, loss, profitPips, lossPips}, with null for any level the order lacks. Money
     * is the price distance times amount times amount per contract, in the instrument's secondary
     * currency. Loss values are negated.
     */
    private BigDecimal[] calculateProfitLoss(OrderData order, Instrument instrument) {
        BigDecimal profit = null, profitPips = null, loss = null, lossPips = null;
        if (order.takeProfitPrice != null) {
            profit = order.price.subtract(order.takeProfitPrice).abs().multiply(order.amount).multiply(
                    BigDecimal.valueOf(instrument.getAmountPerContract()));
            // The division keeps the scale of the price difference, so 0.00200 / 0.0001 gives
            // 20.00000, which becomes 20.0 pips.
            profitPips = order.price.subtract(order.takeProfitPrice).abs().divide(
                    BigDecimal.valueOf(instrument.getPipValue()), BigDecimal.ROUND_HALF_EVEN).setScale(1, BigDecimal.ROUND_HALF_EVEN);
        }
        if (order.stopLossPrice != null) {
            loss = order.price.subtract(order.stopLossPrice).abs().negate().multiply(order.amount).multiply(
                    BigDecimal.valueOf(instrument.getAmountPerContract()));
            lossPips = order.price.subtract(order.stopLossPrice).abs().negate().divide(
                    BigDecimal.valueOf(instrument.getPipValue()), BigDecimal.ROUND_HALF_EVEN).setScale(1, BigDecimal.ROUND_HALF_EVEN);
        }
        return new BigDecimal[]{profit, loss, profitPips, lossPips};
    }

    /**
     * Converts from the instrument's secondary currency to the account currency at scale 2 when
     * they differ. A null conversion gives an empty label. The currency is then prefixed to a
     * localized number with exactly two decimals.
     */
    private String formatProfitLoss(BigDecimal profitLoss, Instrument instrument) {
        final ICurrency accountCurrency = mediator.getContext().getAccount().getAccountCurrency();
        final int scale = 2;
        if (!instrument.getSecondaryJFCurrency().equals(accountCurrency)) {
            profitLoss = mediator.getContext().getUtils().convertProfitLoss(
                    profitLoss, instrument.getSecondaryJFCurrency(), accountCurrency, scale);
            if (profitLoss == null) {
                return "";
            }
        }
        final DecimalFormat decimalFormat = mediator.getContext().getUtils().getLocalizedDecimalFormat();
        decimalFormat.setMaximumFractionDigits(scale);
        decimalFormat.setMinimumFractionDigits(scale);
        return accountCurrency + " " + decimalFormat.format(profitLoss.doubleValue());
    }

    /**
     * toPlainString avoids exponent notation, so a value of -25.0 shows as "-25.0 pips".
     */
    private String formatProfitLossPips(BigDecimal profitLoss) {
        return profitLoss.toPlainString() + " " + TEXT_PIPS;
    }

    /**
     * Redraws incrementally. For the same instrument it removes only the lines no longer needed
     * and drawLine moves the others. A different instrument clears everything. It then records the
     * new state and draws one entry line per order plus SL and TP lines.
     */
    private void drawLines(List<OrderData> orders) {
        final int ordersCount = orders.size();
        final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
        final boolean isLimit = ((JRadioButton) mediator.getLimitOrdersRadioButton().getComponent()).isSelected();
        final boolean slVisible = ((JCheckBox) mediator.getStopLossCheckBox().getComponent()).isSelected();
        final boolean tpVisible = ((JCheckBox) mediator.getTakeProfitCheckBox().getComponent()).isSelected();
        final boolean placeAllAtFarthest = ((JCheckBox) mediator.getPlaceAllAtFarthestCheckBox().getComponent()).isSelected();
        if (lastInstrument != null) {
            // Identity comparison of the remembered and current instrument decides between
            // incremental cleanup and a full clear.
            if (lastInstrument == instrument) {
                // clean extra lines
                for (int i = lastOrdersCount - 1; i >= ordersCount; i--) {
                    // Lines whose index is at or beyond the new order count are removed.
                    removeLine(ORDER_ENTRY_LINE + '_' + i + '_' + lastInstrument);
                    if (lastSLVisible) {
                        removeLine(ORDER_STOP_LOSS_LINE + '_' + i + '_' + lastInstrument);
                    }
                    if (lastTPVisible) {
                        removeLine(ORDER_TAKE_PROFIT_LINE + '_' + i + '_' + lastInstrument);
                    }
                }
                // remove SL lines if SL hided
                if (lastSLVisible && !slVisible) {
                    // Indexes from ordersCount upwards were already handled by the loop above.
                    for (int i = ordersCount - 1; i >= 0; i--) {
                        removeLine(ORDER_STOP_LOSS_LINE + '_' + i + '_' + lastInstrument);
                    }
                }
                // remove TP lines if TP hided
                if (lastTPVisible && !tpVisible) {
                    for (int i = ordersCount - 1; i >= 0; i--) {
                        removeLine(ORDER_TAKE_PROFIT_LINE + '_' + i + '_' + lastInstrument);
                    }
                }
                // clean SL/TP lines when all placed at farthest and enabled SL and/or TP
                if ((lastSLVisible || lastTPVisible) && (slVisible || tpVisible) && placeAllAtFarthest) {
                    // In farthest mode only the last order carries the shared SL and TP line, so
                    // indexes 0 to ordersCount-2 are removed.
                    for (int i = ordersCount - 2; i >= 0; i--) {
                        if (lastSLVisible && slVisible) {
                            removeLine(ORDER_STOP_LOSS_LINE + '_' + i + '_' + lastInstrument);
                        }
                        if (lastTPVisible && tpVisible) {
                            removeLine(ORDER_TAKE_PROFIT_LINE + '_' + i + '_' + lastInstrument);
                        }
                    }
                }
            } else {
                removeAllLines();
            }
        }
        // Recorded before drawing, so later cleanups name exactly the lines created below.
        lastOrdersCount = ordersCount;
        lastInstrument = instrument;
        lastSLVisible = slVisible;
        lastTPVisible = tpVisible;
        // for place all at farthest:
        // get base prices for SL and TP calculation (first and last prices)
        double firstPrice = Double.NaN, allSLBasePrice = Double.NaN, allTPBasePrice = Double.NaN;
        // An empty list leaves all base prices NaN and draws nothing.
        if (!orders.isEmpty()) {
            final OrderData firstOrder = orders.get(0);
            firstPrice = firstOrder.price.doubleValue();
            if (placeAllAtFarthest) {
                final OrderData lastOrder = orders.get(ordersCount - 1);
                final double lastPrice = lastOrder.price.doubleValue();
                final IEngine.OrderCommand orderCommand = firstOrder.orderCommand;
                // For long orders the SL is dragged relative to the lower end of the grid and the
                // TP relative to the higher end. Short orders reverse this.
                if (lastPrice > firstPrice) {
                    allSLBasePrice = orderCommand.isLong() ? firstPrice : lastPrice;
                    allTPBasePrice = orderCommand.isLong() ? lastPrice : firstPrice;
                } else {
                    allSLBasePrice = orderCommand.isLong() ? lastPrice : firstPrice;
                    allTPBasePrice = orderCommand.isLong() ? firstPrice : lastPrice;
                }
            }
        }
        // calculate profit/loss labels for place all at farthest
        String[] profitLossLabels = null;
        // Farthest lines are labelled with grid totals instead of per-order pips and money.
        if (placeAllAtFarthest) {
            profitLossLabels = getEstimatedProfitLossLabels(orders);
        }
        // draw lines
        for (int i = 0; i < ordersCount; i++) {
            final OrderData order = orders.get(i);
            final boolean isLong = order.orderCommand.isLong();
            // Slippage is converted from pips to a price distance. Null or zero gives NaN, so
            // limit orders show no slippage band.
            final double slippage = (order.slippagePips != null && !order.slippagePips.equals(BigDecimal.ZERO)) ?
                    order.slippagePips.multiply(BigDecimal.valueOf(instrument.getPipValue())).doubleValue() : Double.NaN;
            String objectName = ORDER_ENTRY_LINE + '_' + i + '_' + instrument;
            final String amount = mediator.getContext().getUtils().getFormattedAmount(order.amount, instrument);
            drawLine(objectName, ENTRY_TYPE,
                    isLong ? (isLimit ? IChartTheme.ColoredElement.ORDER_BUY_LIMIT : IChartTheme.ColoredElement.ORDER_BUY_STOP) :
                            (isLimit ? IChartTheme.ColoredElement.ORDER_SELL_LIMIT : IChartTheme.ColoredElement.ORDER_SELL_STOP),
                    isLong, order.price.doubleValue(), slippage, getValueChangeable(i, ENTRY_TYPE, firstPrice), amount,
                    isLimit ? TEXT_LIMIT : TEXT_STOP);
            BigDecimal[] profitLoss = null;
            // Per-order amounts are only needed when each order has its own SL and TP lines.
            if (!placeAllAtFarthest) {
                profitLoss = calculateProfitLoss(order, instrument);
            }
            if (order.stopLossPrice != null) {
                objectName = ORDER_STOP_LOSS_LINE + '_' + i + '_' + instrument;
                IChartTheme.ColoredElement coloredElement = isLong ? IChartTheme.ColoredElement.ORDER_BUY_STOP_LOSS :
                        IChartTheme.ColoredElement.ORDER_SELL_STOP_LOSS;
                if (placeAllAtFarthest) {
                    // Only the last index draws the shared line, which matches the cleanup that
                    // removed the other indexes.
                    if (i == ordersCount - 1) {
                        drawLine(objectName, SL_TYPE, coloredElement, isLong, order.stopLossPrice.doubleValue(), Double.NaN,
                                getValueChangeable(i, SL_TYPE, allSLBasePrice), profitLossLabels[1]);
                    }
                } else {
                    drawLine(objectName, SL_TYPE, coloredElement, isLong, order.stopLossPrice.doubleValue(), Double.NaN,
                            getValueChangeable(i, SL_TYPE, order.price.doubleValue()), formatProfitLossPips(profitLoss[3]),
                            formatProfitLoss(profitLoss[1], instrument));
                }
            }
            if (order.takeProfitPrice != null) {
                objectName = ORDER_TAKE_PROFIT_LINE + '_' + i + '_' + instrument;
                IChartTheme.ColoredElement coloredElement = isLong ? IChartTheme.ColoredElement.ORDER_BUY_TAKE_PROFIT :
                        IChartTheme.ColoredElement.ORDER_SELL_TAKE_PROFIT;
                if (placeAllAtFarthest) {
                    if (i == ordersCount - 1) {
                        drawLine(objectName, TP_TYPE, coloredElement, isLong, order.takeProfitPrice.doubleValue(), Double.NaN,
                                getValueChangeable(i, TP_TYPE, allTPBasePrice), profitLossLabels[0]);
                    }
                } else {
                    drawLine(objectName, TP_TYPE, coloredElement, isLong, order.takeProfitPrice.doubleValue(), Double.NaN,
                            getValueChangeable(i, TP_TYPE, order.price.doubleValue()), formatProfitLossPips(profitLoss[2]),
                            formatProfitLoss(profitLoss[0], instrument));
                }
            }
        }
    }

    /**
     * For each chart of the selected instrument, finds the named object and moves it, or creates
     * it and attaches a drag listener. It then sets colours from the chart theme and the info
     * text.
     */
    private void drawLine(String objectName, int type, IChartTheme.ColoredElement coloredElement, boolean isLong, double price,
                          double slippage, ValueChangeable valueChangeable, String... info) {
        final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
        final Set<IChart> charts = mediator.getContext().getCharts(instrument);
        // Holds only the objects created in this call, so dragging one moves its copies on other
        // charts created at the same time.
        final List<IChartObject> chartObjects = new ArrayList<>();
        // draw the order price on each chart opened for the instrument
        for (IChart chart : charts) {
            final IChartTheme theme = chart.getTheme();
            final Color color = theme.getColor(coloredElement);
            final Color foregroundColor = theme.getColor(IChartTheme.ColoredElement.AXIS_LABEL_FOREGROUND);
            final Color backgroundColor = theme.getColor(IChartTheme.ColoredElement.BACKGROUND);
            IOrderLineChartObject o;
            o = (IOrderLineChartObject) chart.get(objectName);
            if (o == null) {
                // create
                if (type == ENTRY_TYPE) {
                    o = chart.getChartObjectFactory().createEntryOrderLine(objectName, price);
                } else if (type == SL_TYPE) {
                    o = chart.getChartObjectFactory().createStopLossLine(objectName, price);
                } else if (type == TP_TYPE) {
                    o = chart.getChartObjectFactory().createTakeProfitLine(objectName, price);
                } else {
                    // An unknown type draws nothing on this chart.
                    continue;
                }
                o.setChartObjectListener(new ChartObjectAdapter() {
                    @Override
                    public void moved(ChartObjectEvent e) {
                        double price;
                        if (valueChangeable != null) {
                            // The handler may snap the price to a valid step and also writes the
                            // new value back into the plugin's spinners.
                            price = valueChangeable.setNewValue(e.getOldDouble(), e.getNewDouble());
                        } else {
                            price = e.getNewDouble();
                        }
                        // Rounded to one digit beyond the pip scale, and written back into the
                        // event so the dragged line lands on the snapped price.
                        price = round(price, instrument.getPipScale() + 1);
                        e.setNewDouble(price);
                        for (IChartObject chartObject : chartObjects) {
                            chartObject.move(0, price);
                        }
                        charts.forEach(IChart::repaint);
                    }

                    // Users cannot delete these lines from the chart. removeLine detaches this
                    // listener before it removes a line.
                    @Override
                    public void deleted(ChartObjectEvent e) {
                        // cancel removal
                        e.cancel();
                    }
                });
                // The object is added to the chart before it is recorded for sibling moves.
                chart.add(o);
                chartObjects.add(o);
            } else {
                // move
                o.move(0, price);
            }
            // Only entry lines carry direction and slippage.
            if (type == ENTRY_TYPE) {
                ((IEntryOrderChartObject) o).setLong(isLong);
                ((IEntryOrderChartObject) o).setSlippage(slippage);
            }
            o.setColor(color);
            o.setForegroundColor(foregroundColor);
            o.setBackgroundColor(backgroundColor);
            o.setInfo(info);
        }
    }

    /**
     * Removes every line named from the remembered state, then resets that state so a second call
     * does nothing.
     */
    private void removeAllLines() {
        if (lastInstrument == null) {
            return;
        }
        for (int i = lastOrdersCount - 1; i >= 0; i--) {
            removeLine(ORDER_ENTRY_LINE + '_' + i + '_' + lastInstrument);
            if (lastSLVisible) {
                removeLine(ORDER_STOP_LOSS_LINE + '_' + i + '_' + lastInstrument);
            }
            if (lastTPVisible) {
                removeLine(ORDER_TAKE_PROFIT_LINE + '_' + i + '_' + lastInstrument);
            }
        }
        lastOrdersCount = 0;
        lastInstrument = null;
        lastSLVisible = false;
        lastTPVisible = false;
    }

    /**
     * Searches all open charts, not only the current instrument's, because the line may belong to
     * a previous instrument.
     */
    private void removeLine(String objectName) {
        final Set<IChart> charts = mediator.getContext().getCharts();
        for (IChart chart : charts) {
            IChartObject chartObject = chart.get(objectName);
            if (chartObject != null) {
                // Detaches the listener whose deleted handler cancels removals before the object
                // is removed.
                chartObject.setChartObjectListener(null);
                chart.remove(chartObject);
            }
        }
    }

    /**
     * Creates one handler per order and line type on first use and then reuses it. The base value
     * is refreshed on every call, so existing chart listeners always snap against the latest grid.
     */
    private ValueChangeable getValueChangeable(int orderNumber, int type, double baseValue) {
        if (valueChangeable[orderNumber][type] == null) {
            ValueChangeable changeable = null;
            switch (type) {
                case ENTRY_TYPE:
                    changeable = new ValueChangeable(orderNumber) {
                        @Override
                        double setNewValue(double oldValue, double newValue) {
                            final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
                            final BigDecimal pipValue = BigDecimal.valueOf(instrument.getPipValue());
                            // Dragging the first entry line moves the whole grid start through the
                            // price spinner.
                            if (orderNumber == 0) {
                                mediator.getFirstOrderPriceSpinner().setValue(
                                        BigDecimal.valueOf(newValue).setScale(instrument.getPipScale() + 1, RoundingMode.HALF_EVEN));
                                return newValue;
                            }
                            // Example: base 1.1000, order 2 dragged to 1.1030, pip 0.0001. The
                            // step is 0.0030 / 2 / 0.0001 = 15.0 pips, and the line returns to
                            // 1.1000 + 15 × 0.0001 × 2 = 1.1030.
                            BigDecimal newStepInPoints = BigDecimal.valueOf(newValue).subtract(BigDecimal.valueOf(baseValue)).
                                    divide(BigDecimal.valueOf(orderNumber), MathContext.DECIMAL64).
                                    divide(pipValue, MathContext.DECIMAL64).setScale(1, RoundingMode.HALF_EVEN);
                            final int oldSignum = BigDecimal.valueOf(oldValue).
                                    subtract(BigDecimal.valueOf(baseValue)).signum();
                            // A drag across the base or to under 0.1 pip is forced to 0.1 pip on
                            // the side the line was on before.
                            if (newStepInPoints.signum() != oldSignum ||
                                    newStepInPoints.abs().compareTo(MIN_PRICE_STEP) < 0) {
                                newStepInPoints = oldSignum < 0 ? MIN_PRICE_STEP.negate() : MIN_PRICE_STEP;
                            }
                            // The spinner holds the unsigned step, and the grid direction comes
                            // from the order command.
                            mediator.getPriceStepSpinner().setValue(newStepInPoints.abs());
                            return BigDecimal.valueOf(baseValue).add(newStepInPoints.multiply(pipValue).
                                    multiply(BigDecimal.valueOf(orderNumber))).doubleValue();
                        }
                    };
                    break;
                case SL_TYPE:
                    changeable = new ValueChangeable(orderNumber) {
                        @Override
                        double setNewValue(double oldValue, double newValue) {
                            final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
                            final BigDecimal pipValue = BigDecimal.valueOf(instrument.getPipValue());
                            // Example: base 1.1000 dragged to 1.0975 with pip 0.0001 gives -25.0
                            // pips. The spinner gets 25.0 and the line returns to 1.0975.
                            BigDecimal newSLInPoints = BigDecimal.valueOf(newValue).subtract(BigDecimal.valueOf(baseValue)).
                                    divide(pipValue, RoundingMode.HALF_EVEN).setScale(1, RoundingMode.HALF_EVEN);
                            final int oldSignum = BigDecimal.valueOf(oldValue).
                                    subtract(BigDecimal.valueOf(baseValue)).signum();
                            if (newSLInPoints.signum() != oldSignum ||
                                    newSLInPoints.abs().compareTo(MIN_PRICE_STEP) < 0) {
                                newSLInPoints = oldSignum < 0 ? MIN_PRICE_STEP.negate() : MIN_PRICE_STEP;
                            }
                            mediator.getStopLossSpinner().setValue(newSLInPoints.abs());
                            return BigDecimal.valueOf(baseValue).add(newSLInPoints.multiply(pipValue)).doubleValue();
                        }
                    };
                    break;
                case TP_TYPE:
                    changeable = new ValueChangeable(orderNumber) {
                        @Override
                        double setNewValue(double oldValue, double newValue) {
                            final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
                            final BigDecimal pipValue = BigDecimal.valueOf(instrument.getPipValue());
                            // Same rule as the stop-loss handler: the signed distance from the
                            // base in pips, kept on its old side and at least 0.1.
                            BigDecimal newTPInPoints = BigDecimal.valueOf(newValue).subtract(BigDecimal.valueOf(baseValue)).
                                    divide(pipValue, RoundingMode.HALF_EVEN).setScale(1, RoundingMode.HALF_EVEN);
                            final int oldSignum = BigDecimal.valueOf(oldValue).
                                    subtract(BigDecimal.valueOf(baseValue)).signum();
                            if (newTPInPoints.signum() != oldSignum ||
                                    newTPInPoints.abs().compareTo(MIN_PRICE_STEP) < 0) {
                                newTPInPoints = oldSignum < 0 ? MIN_PRICE_STEP.negate() : MIN_PRICE_STEP;
                            }
                            mediator.getTakeProfitSpinner().setValue(newTPInPoints.abs());
                            return BigDecimal.valueOf(baseValue).add(newTPInPoints.multiply(pipValue)).doubleValue();
                        }
                    };
                    break;
            }
            valueChangeable[orderNumber][type] = changeable;
        }
        valueChangeable[orderNumber][type].baseValue = baseValue;
        return valueChangeable[orderNumber][type];
    }

    /**
     * NaN is returned unchanged because BigDecimal.valueOf rejects NaN.
     */
    private double round(double value, int scale) {
        if (Double.isNaN(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_EVEN).doubleValue();
    }

    /**
     * Amount is in units, prices are instrument prices rounded to pip scale plus one, and SL and
     * TP are null when disabled. goodTillTime is 0 and comment is null when not set.
     */
    private static class OrderData {
        String label;
        IEngine.OrderCommand orderCommand;
        BigDecimal amount;
        BigDecimal price;
        BigDecimal slippagePips;
        BigDecimal stopLossPrice;
        BigDecimal takeProfitPrice;
        long goodTillTime;
        String comment;
    }

    /**
     * Drag handler for one line. baseValue is the price that distances are measured from, and
     * getValueChangeable updates it. setNewValue returns the price the dragged line should snap
     * to.
     */
    private static abstract class ValueChangeable {
        final int orderNumber;
        double baseValue;

        ValueChangeable(int orderNumber) {
            this.orderNumber = orderNumber;
        }

        abstract double setNewValue(double oldValue, double newValue);
    }
}
