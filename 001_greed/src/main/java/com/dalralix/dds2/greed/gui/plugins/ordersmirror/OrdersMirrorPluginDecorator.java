package com.dalralix.dds2.greed.gui.plugins.ordersmirror;

import com.dalralix.api.ChartObjectAdapter;
import com.dalralix.api.ChartObjectEvent;
import com.dalralix.api.IChart;
import com.dalralix.api.IChartObject;
import com.dalralix.api.ICurrency;
import com.dalralix.api.IEngine;
import com.dalralix.api.IOrder;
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

class OrdersMirrorPluginDecorator {

    /**
     * Value forced into the amount multiplier spinner while the golden ratio box is ticked;
     * prepareOrders multiplies each set's unrounded amount by the multiplier.
     */
    private static final BigDecimal GOLDEN_RATIO = new BigDecimal("1.618");
    /**
     * Smallest size, in pips, that a dragged step, stop loss or take profit distance may take; it
     * is also the value used when a drag crosses over its base price.
     */
    private static final BigDecimal MIN_PRICE_STEP = new BigDecimal("0.1");
    /**
     * Start of every generated order label; generateOrderLabel pads it with random base-36
     * characters and cuts the result to nine characters.
     */
    private static final String ORDER_LABEL_PREFIX = "OMP";

    /**
     * Line kinds passed to drawLine; they also index the second dimension of valueChangeable, so
     * they must stay within 0 to 2.
     */
    private static final int ENTRY_TYPE = 0;
    private static final int SL_TYPE = 1;
    private static final int TP_TYPE = 2;

    /**
     * Name stems of preview chart objects; the full name appends "_<orderIndex>_<instrument>", so
     * one name per order, kind and instrument can be rebuilt later by removeLine and found again
     * by chart.get.
     */
    private static final String ORDER_ENTRY_LINE = "_order_mirror_line";
    private static final String ORDER_STOP_LOSS_LINE = "_order_mirror_sl_line";
    private static final String ORDER_TAKE_PROFIT_LINE = "_order_mirror_tp_line";

    /**
     * Last entry in the info shown on an entry line, chosen by the strategy radio buttons.
     */
    private static final String TEXT_LIMIT = "LIMIT";
    private static final String TEXT_STOP = "STOP";
    private static final String TEXT_PIPS = "pips";

    private final OrdersMirrorPluginMediator mediator;

    private final Random random = new Random();

    /**
     * adjusting is set while this class writes controls itself, and for the whole of an async tick
     * fetch, so listeners that would recompute or re-mirror prices return early. pickingPrice is
     * true only while a chart price pick switches the instrument. executing is volatile because
     * the submit task clears it on another thread while the event thread reads it.
     */
    private boolean adjusting = false;
    private boolean pickingPrice = false;
    private volatile boolean executing = false;

    /**
     * Record of what drawLines last put on the charts, used to rebuild object names for removal;
     * lastInstrument being null means nothing is recorded as drawn.
     */
    private int lastOrdersCount = 0;
    private Instrument lastInstrument;
    private boolean lastSLVisible;
    private boolean lastTPVisible;

    /**
     * Drag handlers cached by [orderIndex][lineKind]. The order index is the row, so drawing
     * relies on at most 40 orders, which is 20 sets.
     */
    private final ValueChangeable[][] valueChangeable = new ValueChangeable[40][3];

    public OrdersMirrorPluginDecorator(OrdersMirrorPluginMediator mediator) {
        this.mediator = mediator;
    }

    /**
     * Call once: each call adds another copy of every listener. Listeners are added before the
     * preset load so that all controls are wired when the loaded values arrive.
     */
    public void decorate() {
        decorateToolbarPanel();
        decorateInstrumentPanel();
        decorateStrategyPanel();
        decorateAmountSettingsPanel();
        decorateEntrySettingsPanel();
        decorateCloseSettingsPanel();
        decorateBottomPanel();

        // Preset values are pushed into the controls with adjusting set, so the listeners just
        // added return early instead of recomputing after every field.
        adjusting = true;
        mediator.getPresetsPanel().updateParameters();
        adjusting = false;

        // Seeds both price spinners from the current tick; setDefaultPrice then runs the first
        // full recompute.
        fetchLastTickAsync(this::setDefaultPrice);
    }

    /**
     * Turns off price picking on every chart for both picker buttons and removes the preview lines
     * still recorded as drawn.
     */
    public void dispose() {
        switchPickingPriceMode(mediator.getFirstOrderPriceSpinner(), mediator.getFirstPricePickerButton(), false);
        switchPickingPriceMode(mediator.getSecondOrderPriceSpinner(), mediator.getSecondPricePickerButton(), false);
        removeAllLines();
    }

    /**
     * Preset changes, the preview toggle and the linkage toggle all lead to parameterChanged; the
     * linkage toggle also tells the instrument box whether to follow other panels.
     */
    private void decorateToolbarPanel() {
        mediator.getPresetsPanel().addChangeListener(this::parameterChanged);
        mediator.getVisualPreviewButton().getComponent().addItemListener(this::parameterChanged);
        mediator.getLinkageButton().getComponent().addItemListener(e -> {
            mediator.getInstrumentComboBox().setLinkedWithOtherPanels(mediator.getLinkageButton().getComponent().isSelected());
            parameterChanged();
        });
    }

    private void decorateInstrumentPanel() {
        // Old lines are removed first because their names contain the previous instrument and
        // could not be rebuilt after the switch.
        mediator.getInstrumentComboBox().addActionListener(e -> {
            removeAllLines();

            Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();

            // The earlier flag value is restored rather than cleared, so an outer section that set
            // adjusting stays muted after this handler.
            final boolean oldAdjusting = adjusting;
            adjusting = true;
            mediator.getFirstOrderAmountPanel().setInstrument(instrument);
            mediator.getFirstOrderPriceSpinner().setInstrument(instrument);
            mediator.getSecondOrderPriceSpinner().setInstrument(instrument);
            mediator.getSlippagePanel().setInstrument(instrument);
            mediator.getOrderTimeLimitationPanel().setInstrument(instrument);

            adjusting = oldAdjusting;

            // After a chart price pick the picked price is written next, so default prices are not
            // fetched on top of it.
            if (!pickingPrice) {
                fetchLastTickAsync(this::setDefaultPrice);
            }
        });
    }

    private void decorateStrategyPanel() {
        final JFRadioButton comeBackRadioButton = mediator.getLimitOrdersRadioButton();
        final JFRadioButton breakThroughRadioButton = mediator.getStopOrdersRadioButton();

        // The group allows only one strategy to be selected; limit orders are the default.
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(comeBackRadioButton.getComponent());
        buttonGroup.add(breakThroughRadioButton.getComponent());

        comeBackRadioButton.getComponent().setSelected(true);

        // Item listeners run on both selection and deselection, so one switch of strategy can run
        // parameterChanged twice. Slippage stays disabled for limit orders because createOrder
        // sets their slippage to zero anyway.
        comeBackRadioButton.getComponent().addItemListener(e -> {
            mediator.getSlippagePanel().setEnabled(false);
            parameterChanged();
        });

        breakThroughRadioButton.getComponent().addItemListener(e -> {
            mediator.getSlippagePanel().setEnabled(true);
            parameterChanged();
        });
    }

    private void decorateAmountSettingsPanel() {
        final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();

        final JFOrderAmountPanel firstOrderAmountPanel = mediator.getFirstOrderAmountPanel();

        final JFLabel amountMultiplierLabel = mediator.getAmountMultiplierLabel();
        final JFNumberSpinner amountMultiplierSpinner = mediator.getAmountMultiplierSpinner();
        final JFCheckBox goldenRatioCheckBox = mediator.getGoldenRatioCheckBox();

        firstOrderAmountPanel.setInstrument(instrument);
        firstOrderAmountPanel.addActionListener(this::parameterChanged);

        amountMultiplierSpinner.getComponent().addChangeListener(this::parameterChanged);

        // While ticked, the multiplier is locked at the golden ratio; unticking only re-enables
        // the spinner and keeps its current value.
        goldenRatioCheckBox.getComponent().addItemListener(e -> {
            if (goldenRatioCheckBox.getComponent().isSelected()) {
                amountMultiplierLabel.getComponent().setEnabled(false);
                amountMultiplierSpinner.getComponent().setEnabled(false);
                amountMultiplierSpinner.setValue(GOLDEN_RATIO);

            } else {
                amountMultiplierLabel.getComponent().setEnabled(true);
                amountMultiplierSpinner.getComponent().setEnabled(true);
            }

            parameterChanged();
        });
    }

    private void decorateEntrySettingsPanel() {
        final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();

        final JFPriceSpinner firstOrderPriceSpinner = mediator.getFirstOrderPriceSpinner();
        final JFToggleButton firstPricePickerButton = mediator.getFirstPricePickerButton();
        final JFCheckBox mirrorCheckBox = mediator.getMirrorCheckBox();
        final JFPriceSpinner secondOrderPriceSpinner = mediator.getSecondOrderPriceSpinner();
        final JFToggleButton secondPricePickerButton = mediator.getSecondPricePickerButton();
        final JFCheckBox oneCancelsOtherCheckBox = mediator.getOneCancelsOtherCheckBox();
        final JFSlippagePanel slippagePanel = mediator.getSlippagePanel();
        final JFNumberSpinner numberOfSetsSpinner = mediator.getNumberOfSetsSpinner();
        final JFNumberSpinner priceStepSpinner = mediator.getPriceStepSpinner();
        final JFOrderTimeLimitationPanel orderTimeLimitationPanel = mediator.getOrderTimeLimitationPanel();

        firstOrderPriceSpinner.setInstrument(instrument);
        secondOrderPriceSpinner.setInstrument(instrument);
        slippagePanel.setInstrument(instrument);
        orderTimeLimitationPanel.setInstrument(instrument);

        oneCancelsOtherCheckBox.getComponent().addItemListener(this::parameterChanged);
        slippagePanel.addChangeListener(this::parameterChanged);
        numberOfSetsSpinner.getComponent().addChangeListener(this::parameterChanged);
        priceStepSpinner.getComponent().addChangeListener(this::parameterChanged);

        // Editing either price re-derives the other from a fresh tick. setMirroredPrice sets
        // adjusting before it writes the other spinner, so that spinner's listener does not bounce
        // the change back.
        firstOrderPriceSpinner.getComponent().addChangeListener(e -> {
            if (!adjusting) {
                fetchLastTickAsync(lastTick -> setMirroredPrice(firstOrderPriceSpinner, secondOrderPriceSpinner, lastTick));
            }
        });

        secondOrderPriceSpinner.getComponent().addChangeListener(e -> {
            if (!adjusting) {
                fetchLastTickAsync(lastTick -> setMirroredPrice(secondOrderPriceSpinner, firstOrderPriceSpinner, lastTick));
            }
        });

        // Ticking mirror derives the second price from the first. Unticking does nothing here and
        // does not call parameterChanged.
        mirrorCheckBox.getComponent().addItemListener(e -> {
            if (!adjusting && mirrorCheckBox.getComponent().isSelected()) {
                fetchLastTickAsync(lastTick -> setMirroredPrice(firstOrderPriceSpinner, secondOrderPriceSpinner, lastTick));
            }
        });

        // A picker button arms price picking on every chart while it is selected; the pick
        // callback deselects it, and that deselection disarms picking again.
        firstPricePickerButton.getComponent().addItemListener(
            e -> switchPickingPriceMode(firstOrderPriceSpinner, firstPricePickerButton, firstPricePickerButton.getComponent().isSelected())
        );

        secondPricePickerButton.getComponent().addItemListener(
            e -> switchPickingPriceMode(secondOrderPriceSpinner, secondPricePickerButton, secondPricePickerButton.getComponent().isSelected())
        );
    }

    private void decorateCloseSettingsPanel() {
        final JFCheckBox stopLossCheckBox = mediator.getStopLossCheckBox();
        final JFNumberSpinner stopLossSpinner = mediator.getStopLossSpinner();
        // The spinner is enabled only while its box is ticked; prepareOrders reads it only in that
        // case too.
        stopLossCheckBox.getComponent().addItemListener(e -> {
            stopLossSpinner.getComponent().setEnabled(stopLossCheckBox.getComponent().isSelected());
            parameterChanged();
        });
        stopLossSpinner.getComponent().addChangeListener(this::parameterChanged);

        final JFCheckBox takeProfitCheckBox = mediator.getTakeProfitCheckBox();
        final JFNumberSpinner takeProfitSpinner = mediator.getTakeProfitSpinner();
        takeProfitCheckBox.getComponent().addItemListener(e -> {
            takeProfitSpinner.getComponent().setEnabled(takeProfitCheckBox.getComponent().isSelected());
            parameterChanged();
        });
        takeProfitSpinner.getComponent().addChangeListener(this::parameterChanged);
    }

    private void decorateBottomPanel() {
        // Typing in or deleting from the comment field recomputes. changedUpdate is empty because
        // Swing reports only attribute changes there, not text.
        mediator.getCommentsTextField().getComponent().getDocument().addDocumentListener(
            new DocumentListener() {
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
            }
        );

        mediator.getSubmitButton().getComponent().addActionListener(e -> {
            // A click is ignored while listeners are muted or while a previous batch is still
            // being sent.
            if (adjusting || executing) {
                return;
            }

            if (!validateParameters()) {
                return;
            }

            // The current values are applied to the selected preset and the preview is turned off
            // before orders are built.
            mediator.getPresetsPanel().applySelectedPreset();
            mediator.getVisualPreviewButton().getComponent().setSelected(false);
            // The orders are rebuilt from a fresh tick at submit time, so buy or sell commands are
            // chosen against the price at that moment.
            fetchLastTickAsync((ITick lastTick) -> {
                final List<OrderData> orders = prepareOrders(lastTick);

                submitOrders(orders);
            });
        });

        // Submission is refused at this point and again in submitOrders when the context does not
        // allow auto trading.
        if (!mediator.getContext().isAutoTradingAllowed()) {
            mediator.getSubmitButton().getComponent().setEnabled(false);
        }
    }

    /**
     * Passes a tick to the consumer. If the instrument is subscribed and history has a tick (-1
     * meaning none), the consumer runs at once on the caller's thread. A JFException there is
     * printed and the consumer is not called. Otherwise a SwingWorker subscribes the instrument
     * and polls history, and the consumer runs later on the event thread.
     */
    private void fetchLastTickAsync(Consumer<ITick> consumer) {
        final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();

        if (mediator.getContext().getSubscribedInstruments().contains(instrument)) {
            try {
                long lastTickTime = mediator.getContext().getHistory().getTimeOfLastTick(instrument);
                if (lastTickTime != -1) {
                    ITick lastTick = mediator.getContext().getHistory().getLastTick(instrument);
                    if (lastTick != null) {
                        consumer.accept(lastTick);
                        return;
                    }
                }
            } catch (JFException ex) {
                ex.printStackTrace(mediator.getContext().getConsole().getErr());
                return;
            }
        }

        // Set only on the background path and cleared in done(), so control edits made while the
        // tick loads do not start more recomputes.
        adjusting = true;
        new SwingWorker<ITick, Void>() {
            @Override
            protected ITick doInBackground() throws Exception {
                if (!mediator.getContext().getSubscribedInstruments().contains(instrument)) {
                    mediator.getContext().setSubscribedInstruments(Collections.singleton(instrument), true);
                }

                ITick lastTick = null;
                // Up to 10 reads with a 100 ms pause before every read except the first, so at
                // most about 900 ms of sleeping before giving up with null.
                for (int attempts = 0; lastTick == null && attempts < 10; attempts++) {
                    if (attempts > 0) {
                        Thread.sleep(100);
                    }
                    lastTick = mediator.getContext().getHistory().getLastTick(instrument);
                }

                return lastTick;
            }

            @Override
            protected void done() {
                // Runs on the event thread. adjusting is cleared in any case; the tick is used
                // only if the plugin still exists and the same instrument is still selected.
                adjusting = false;
                if (mediator.getPlugin() != null && mediator.getInstrumentComboBox().getSelectedInstrument().equals(instrument)) {

                    // An interruption leaves the tick null. A failure inside doInBackground
                    // arrives as ExecutionException and its cause is printed when present.
                    ITick lastTick = null;
                    try {
                        lastTick = get();
                    } catch (InterruptedException e) {
                        // lastTick stays null and is reported below
                    } catch (ExecutionException ex) {
                        if (ex.getCause() != null) {
                            ex.getCause().printStackTrace(mediator.getContext().getConsole().getErr());
                        } else {
                            ex.printStackTrace(mediator.getContext().getConsole().getErr());
                        }
                    }
                    // No tick after all attempts: an error is printed and the consumer is skipped,
                    // so nothing is recomputed.
                    if (lastTick == null) {
                        mediator.getContext().getConsole().getErr().println("Current price for [" + instrument + "] not found!");
                        return;
                    }
                    consumer.accept(lastTick);
                }
            }
        }.execute();
    }

    /**
     * Buy command for the first spinner at the ask and sell command for the second at the bid,
     * both limit or both stop according to the strategy. The spinner works out the default entry
     * price. Listeners are muted so neither write triggers mirroring, and one recompute follows.
     */
    private void setDefaultPrice(ITick lastTick) {
        final IEngine.OrderCommand firstCommand;
        final IEngine.OrderCommand secondCommand;
        if (mediator.getLimitOrdersRadioButton().getComponent().isSelected()) {
            firstCommand = IEngine.OrderCommand.BUYLIMIT;
            secondCommand = IEngine.OrderCommand.SELLLIMIT;
        } else {
            firstCommand = IEngine.OrderCommand.BUYSTOP;
            secondCommand = IEngine.OrderCommand.SELLSTOP;
        }

        adjusting = true;

        mediator.getFirstOrderPriceSpinner().setDefaultEntryPrice(BigDecimal.valueOf(lastTick.getAsk()), firstCommand);
        mediator.getSecondOrderPriceSpinner().setDefaultEntryPrice(BigDecimal.valueOf(lastTick.getBid()), secondCommand);

        adjusting = false;

        parameterChanged();
    }

    /**
     * Keeps the two entry prices on opposite sides of the market. The source price fixes which
     * side the source order is on. With mirror ticked, the target is set at the same distance from
     * the opposite quote, so the spread is kept between them. Without mirror, the target is reset
     * through setDefaultEntryPrice only when it sits on the wrong side for its command.
     */
    private void setMirroredPrice(JFPriceSpinner sourcePriceSpinner, JFPriceSpinner targetPriceSpinner, ITick lastTick) {
        final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();

        final boolean limitOrders = mediator.getLimitOrdersRadioButton().getComponent().isSelected();
        final boolean mirror = mediator.getMirrorCheckBox().getComponent().isSelected();

        adjusting = true;

        BigDecimal sourcePrice = sourcePriceSpinner.getLastValidValue();
        BigDecimal targetPrice = targetPriceSpinner.getLastValidValue();

        if (limitOrders) {
            // Limit, source below ask (a buy limit). Example: bid 1.1000, ask 1.1002, source
            // 1.0990 gives distance |1.1002 - 1.0990| = 0.0012, so the target is 1.1000 + 0.0012 =
            // 1.1012.
            if (sourcePrice.doubleValue() < lastTick.getAsk()) {
                if (mirror) {
                    targetPrice = BigDecimal.valueOf(lastTick.getBid())
                        .add(BigDecimal.valueOf(lastTick.getAsk()).subtract(sourcePrice).abs());
                } else if (targetPrice.doubleValue() <= lastTick.getBid()) {
                    targetPriceSpinner.setDefaultEntryPrice(BigDecimal.valueOf(lastTick.getBid()), IEngine.OrderCommand.SELLLIMIT);
                }

            } else {
                // Limit, source at or above ask (a sell limit). Example with the same quotes:
                // source 1.1010 gives |1.1000 - 1.1010| = 0.0010, so the target is 1.1002 - 0.0010
                // = 1.0992.
                if (mirror) {
                    targetPrice = BigDecimal.valueOf(lastTick.getAsk())
                        .subtract(BigDecimal.valueOf(lastTick.getBid()).subtract(sourcePrice).abs());
                } else if (targetPrice.doubleValue() >= lastTick.getAsk()) {
                    targetPriceSpinner.setDefaultEntryPrice(BigDecimal.valueOf(lastTick.getAsk()), IEngine.OrderCommand.BUYLIMIT);
                }
            }

        } else {
            // Stop, source above ask (a buy stop). Example: source 1.1012 gives |1.1002 - 1.1012|
            // = 0.0010, so the target is 1.1000 - 0.0010 = 1.0990.
            if (sourcePrice.doubleValue() > lastTick.getAsk()) {
                if (mirror) {
                    targetPrice = BigDecimal.valueOf(lastTick.getBid())
                        .subtract(BigDecimal.valueOf(lastTick.getAsk()).subtract(sourcePrice).abs());
                } else if (targetPrice.doubleValue() >= lastTick.getBid()) {
                    targetPriceSpinner.setDefaultEntryPrice(BigDecimal.valueOf(lastTick.getBid()), IEngine.OrderCommand.SELLSTOP);
                }

            } else {
                // Stop, source at or below ask. A source below the bid is taken as a sell stop and
                // mirrored above the ask. A source between bid and ask is measured from the ask
                // and placed above the bid.
                if (mirror) {
                    if (sourcePrice.doubleValue() < lastTick.getBid()) {
                        targetPrice = BigDecimal.valueOf(lastTick.getAsk())
                            .add(BigDecimal.valueOf(lastTick.getBid()).subtract(sourcePrice).abs());
                    } else {
                        targetPrice = BigDecimal.valueOf(lastTick.getBid())
                            .add(BigDecimal.valueOf(lastTick.getAsk()).subtract(sourcePrice).abs());
                    }
                } else if (targetPrice.doubleValue() <= lastTick.getAsk()) {
                    targetPriceSpinner.setDefaultEntryPrice(BigDecimal.valueOf(lastTick.getAsk()), IEngine.OrderCommand.BUYSTOP);
                }
            }
        }

        if (mirror) {
            // Only mirrored targets are written, at one digit past the pip scale. Example: pip
            // scale 4 keeps 5 decimals, so 1.101235 rounds half-even to 1.10124.
            targetPriceSpinner.setValue(targetPrice.setScale(instrument.getPipScale() + 1, RoundingMode.HALF_EVEN));
        }

        adjusting = false;

        parameterChanged();
    }

    /**
     * Arms or disarms picking on every open chart, not only charts of the selected instrument. The
     * callback runs with the picked price, or NaN when no price is given.
     */
    private void switchPickingPriceMode(JFPriceSpinner priceSpinner, JFToggleButton pickerButton, boolean isPickingPrice) {
        Set<IChart> charts = mediator.getContext().getCharts();
        for (IChart chart : charts) {
            chart.switchPickingPriceMode(isPickingPrice, (price, instrument) -> {
                Instrument selectedInstrument = mediator.getInstrumentComboBox().getSelectedInstrument();
                // A pick on a chart of another instrument first selects that instrument.
                // pickingPrice is held only during that call, so the instrument listener skips
                // fetching default prices when a real price follows.
                if (!selectedInstrument.equals(instrument)) {
                    pickingPrice = !Double.isNaN(price);
                    mediator.getInstrumentComboBox().setSelectedInstrument(instrument);
                    pickingPrice = false;
                }

                pickerButton.getComponent().setSelected(false);

                // A NaN price writes nothing; otherwise the spinner gets the price at one digit
                // past the pip scale.
                if (!Double.isNaN(price)) {
                    priceSpinner.setValue(BigDecimal.valueOf(price).setScale(instrument.getPipScale() + 1, RoundingMode.HALF_EVEN));
                }
            });
        }
    }

    /**
     * Adapter so listener method references of any event type can share the no-argument recompute.
     */
    private void parameterChanged(EventObject e) {
        parameterChanged();
    }

    /**
     * Gate order: muted or closed plugin, then the presets panel's verdict, then preview cleanup,
     * then validation. Lines are removed before validation so that, with preview off, old lines go
     * away even while the form is invalid.
     */
    private void parameterChanged() {
        if (adjusting || mediator.getPlugin() == null) {
            return;
        }

        if (!mediator.getPresetsPanel().parameterChanged()) {
            return;
        }
        if (!mediator.getVisualPreviewButton().getComponent().isSelected()) {
            removeAllLines();
        }

        if (!validateParameters()) {
            return;
        }

        fetchLastTickAsync((ITick lastTick) -> {
            List<OrderData> orders = prepareOrders(lastTick);

            String[] profitLossLabels = getEstimatedProfitLossLabels(orders);
            String maxProfitText = mediator.getMaxProfitLabel().getComponent().getText();
            String maxLossText = mediator.getMaxLossLabel().getComponent().getText();

            // Keeps the label text up to and including its first colon and replaces the rest.
            // Example: "Max profit: X" becomes "Max profit: " plus the new value. A label with no
            // colon gives indexOf -1 and keeps nothing before the value. An empty value means no
            // order had a take profit or stop loss.
            maxProfitText = maxProfitText.substring(0, maxProfitText.indexOf(":") + 1) + " " + profitLossLabels[0];
            maxLossText = maxLossText.substring(0, maxLossText.indexOf(":") + 1) + " " + profitLossLabels[1];

            mediator.getMaxProfitLabel().getComponent().setText(maxProfitText);
            mediator.getMaxLossLabel().getComponent().setText(maxLossText);

            if (mediator.getVisualPreviewButton().getComponent().isSelected()) {
                drawLines(orders);
            }
        });
    }

    /**
     * Checks each control in turn and returns false at the first invalid one. Stop loss and take
     * profit spinners count only while their boxes are ticked. A null instrument is rejected
     * before anything reads it.
     */
    private boolean validateParameters() {
        final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
        if (instrument == null) {
            return false;
        }

        if (!mediator.getFirstOrderAmountPanel().isValidValue()) {
            return false;
        }

        if (!mediator.getFirstOrderPriceSpinner().isValidValue()) {
            return false;
        }

        if (!mediator.getSecondOrderPriceSpinner().isValidValue()) {
            return false;
        }

        if (!mediator.getSlippagePanel().isValidValue()) {
            return false;
        }

        if (!mediator.getNumberOfSetsSpinner().isValidValue()) {
            return false;
        }

        if (!mediator.getPriceStepSpinner().isValidValue()) {
            return false;
        }

        if (mediator.getStopLossCheckBox().getComponent().isSelected()
            && !mediator.getStopLossSpinner().isValidValue()) {
            return false;
        }

        if (mediator.getTakeProfitCheckBox().getComponent().isSelected()
            && !mediator.getTakeProfitSpinner().isValidValue()) {
            return false;
        }

        return true;
    }

    /**
     * Builds numberOfSets pairs in the order first, second, first, second, and so on. drawLines
     * relies on even indexes being first orders, and submitOrders relies on consecutive pairs.
     * Amounts are in units: the panel's millions times 1,000,000.
     */
    private List<OrderData> prepareOrders(ITick lastTick) {
        List<OrderData> orders = new ArrayList<>();

        final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
        final boolean limitOrders = mediator.getLimitOrdersRadioButton().getComponent().isSelected();
        final BigDecimal firstAmountMil = mediator.getFirstOrderAmountPanel().getValueInMillions();
        final BigDecimal martingaleRatio = mediator.getAmountMultiplierSpinner().getLastValidValue();
        final BigDecimal firstPrice = mediator.getFirstOrderPriceSpinner().getLastValidValue();
        final BigDecimal secondPrice = mediator.getSecondOrderPriceSpinner().getLastValidValue();
        final BigDecimal slippagePips = mediator.getSlippagePanel().getLastValidValue();
        final int numberOfSets = mediator.getNumberOfSetsSpinner().getIntValue();
        final BigDecimal priceStepPips = mediator.getPriceStepSpinner().getLastValidValue();
        final Long expirationTime = mediator.getOrderTimeLimitationPanel().getTimeValue();
        final BigDecimal stopLossPips = mediator.getStopLossCheckBox().getComponent().isSelected()
            ? mediator.getStopLossSpinner().getLastValidValue() : null;
        final BigDecimal takeProfitPips = mediator.getTakeProfitCheckBox().getComponent().isSelected()
            ? mediator.getTakeProfitSpinner().getLastValidValue() : null;

        final String comments = mediator.getCommentsTextField().getComponent().getText();

        final IEngine.OrderCommand firstCommand;
        final IEngine.OrderCommand secondCommand;

        // The first price's side of the ask fixes both commands. Limit: below ask makes the first
        // a buy limit and the second a sell limit, otherwise the reverse. Stop: above ask makes
        // the first a buy stop, otherwise a sell stop.
        if (limitOrders) {
            if (firstPrice.doubleValue() < lastTick.getAsk()) {
                firstCommand = IEngine.OrderCommand.BUYLIMIT;
                secondCommand = IEngine.OrderCommand.SELLLIMIT;
            } else {
                firstCommand = IEngine.OrderCommand.SELLLIMIT;
                secondCommand = IEngine.OrderCommand.BUYLIMIT;
            }
        } else {
            if (firstPrice.doubleValue() > lastTick.getAsk()) {
                firstCommand = IEngine.OrderCommand.BUYSTOP;
                secondCommand = IEngine.OrderCommand.SELLSTOP;
            } else {
                firstCommand = IEngine.OrderCommand.SELLSTOP;
                secondCommand = IEngine.OrderCommand.BUYSTOP;
            }
        }

        // Pip settings become price distances. Example: 5 pips × 0.0001 = 0.0005.
        final BigDecimal pipValue = BigDecimal.valueOf(instrument.getPipValue());
        final BigDecimal priceStep = priceStepPips.multiply(pipValue);
        final BigDecimal stopLossStep = stopLossPips != null ? stopLossPips.multiply(pipValue) : null;
        final BigDecimal takeProfitStep = takeProfitPips != null ? takeProfitPips.multiply(pipValue) : null;

        // The first set uses the entered amount as is; only later sets go through adjustAmount.
        BigDecimal curAmount = firstAmountMil.multiply(BigDecimal.valueOf(1_000_000));
        BigDecimal curUnadjustedAmount = curAmount;
        BigDecimal curFirstPrice = firstPrice;
        BigDecimal curSecondPrice = secondPrice;

        for (int i = 0; i < numberOfSets; i++) {
            final OrderData firstOrder = createOrder(
                instrument, firstCommand, curAmount, curFirstPrice,
                slippagePips, expirationTime, comments, stopLossStep, takeProfitStep
            );

            final OrderData secondOrder = createOrder(
                instrument, secondCommand, curAmount, curSecondPrice,
                slippagePips, expirationTime, comments, stopLossStep, takeProfitStep
            );

            orders.add(firstOrder);
            orders.add(secondOrder);

            // The multiplier applies to the unrounded amount so rounding does not build up.
            // Example: 1,000,000 × 1.618 = 1,618,000, then × 1.618 = 2,617,924, which with an
            // increment of 1000 is sent as 2,617,000.
            curUnadjustedAmount = curUnadjustedAmount.multiply(martingaleRatio);
            curAmount = adjustAmount(curUnadjustedAmount, instrument);

            // Each set moves the two prices further apart. Example: buy limit 1.0990 and sell
            // limit 1.1012 with a 0.0005 step become 1.0985 and 1.1017 for the second set.
            if (firstCommand == IEngine.OrderCommand.BUYSTOP || firstCommand == IEngine.OrderCommand.SELLLIMIT) {
                curFirstPrice = curFirstPrice.add(priceStep);
                curSecondPrice = curSecondPrice.subtract(priceStep);
            } else {
                curFirstPrice = curFirstPrice.subtract(priceStep);
                curSecondPrice = curSecondPrice.add(priceStep);
            }
            curFirstPrice = curFirstPrice.setScale(instrument.getPipScale() + 1, RoundingMode.HALF_EVEN);
            curSecondPrice = curSecondPrice.setScale(instrument.getPipScale() + 1, RoundingMode.HALF_EVEN);
        }

        return orders;
    }

    /**
     * Each order gets a new label. Stop loss and take profit are turned from distances into
     * absolute prices on the loss and profit sides of the entry. Example: a long at 1.0990 with a
     * 20 pip stop loss (0.0020) gets 1.0970.
     */
    private OrderData createOrder(Instrument instrument, IEngine.OrderCommand command, BigDecimal amount,
        BigDecimal price, BigDecimal slippagePips, Long expirationTime,
        String comments, BigDecimal stopLossStep, BigDecimal takeProfitStep) {
        OrderData order = new OrderData();

        order.label = generateOrderLabel();
        order.orderCommand = command;
        order.amount = amount;
        order.price = price;

        // Limit commands carry zero slippage whatever the panel holds.
        if (command == IEngine.OrderCommand.BUYLIMIT || command == IEngine.OrderCommand.SELLLIMIT) {
            order.slippagePips = BigDecimal.ZERO;
        } else {
            order.slippagePips = slippagePips;
        }

        // Without an expiration, goodTillTime keeps the long default 0. An empty comment leaves
        // comment null.
        if (expirationTime != null) {
            order.goodTillTime = expirationTime;
        }
        if (!comments.isEmpty()) {
            order.comment = comments;
        }

        if (stopLossStep != null) {
            order.stopLossPrice = command.isLong() ? price.subtract(stopLossStep) : price.add(stopLossStep);
            order.stopLossPrice = order.stopLossPrice.setScale(instrument.getPipScale() + 1, RoundingMode.HALF_EVEN);
        }

        if (takeProfitStep != null) {
            order.takeProfitPrice = command.isLong() ? price.add(takeProfitStep) : price.subtract(takeProfitStep);
            order.takeProfitPrice = order.takeProfitPrice.setScale(instrument.getPipScale() + 1, RoundingMode.HALF_EVEN);
        }

        return order;
    }

    /**
     * Sends the orders from a context task, in list order. executing is set on the calling thread
     * before the task is queued and cleared in finally, so the submit button stays blocked until
     * the task ends. Any throwable stops the remaining orders and is printed.
     */
    private void submitOrders(List<OrderData> orders) {
        if (!mediator.getContext().isAutoTradingAllowed()) {
            return;
        }

        final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
        final boolean isOCO = mediator.getOneCancelsOtherCheckBox().getComponent().isSelected();

        executing = true;

        mediator.getContext().executeTask(() -> {
            try {
                IOrder prevOrder = null;

                for (OrderData order : orders) {
                    // Amounts go back to millions for the engine. Example: 2,617,000 becomes
                    // 2.617.
                    double amountMil = order.amount.movePointLeft(6).doubleValue();

                    // Absent stop loss and take profit are sent as 0, and absent slippage as NaN.
                    IOrder newOrder = mediator.getContext().getEngine().submitOrder(
                        order.label, instrument, order.orderCommand, amountMil,
                        order.price.doubleValue(),
                        order.slippagePips != null ? order.slippagePips.doubleValue() : Double.NaN,
                        order.stopLossPrice != null ? order.stopLossPrice.doubleValue() : 0,
                        order.takeProfitPrice != null ? order.takeProfitPrice.doubleValue() : 0,
                        order.goodTillTime, order.comment
                    );

                    // prevOrder holds the first order of a pair. On the second order, with OCO
                    // ticked, both must reach OPENED before grouping. prevOrder is then reset so
                    // the next pair starts fresh and pairs never link across sets.
                    if (prevOrder != null) {
                        if (isOCO) {
                            prevOrder.waitForUpdate(IOrder.State.OPENED);
                            newOrder.waitForUpdate(IOrder.State.OPENED);
                            newOrder.groupToOco(prevOrder);
                        }
                        prevOrder = null;

                    } else {
                        prevOrder = newOrder;
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace(mediator.getContext().getConsole().getErr());
            } finally {
                executing = false;
            }

            return null;
        });
    }

    /**
     * Appends base-36 numbers below 100,000,000 (at most six characters each) until the label has
     * at least 10 characters, then keeps the first 9 in lower case, so the prefix is lowercased
     * too. Example: prefix plus "1a2b3" is 8 characters, so another chunk is added before cutting.
     */
    private String generateOrderLabel() {
        String label = ORDER_LABEL_PREFIX;
        while (label.length() < 10) {
            label += Integer.toString(random.nextInt(100_000_000), 36);
        }
        label = label.substring(0, 9);
        label = label.toLowerCase();

        return label;
    }

    /**
     * Rounds a positive amount down to a multiple of the trade increment, then raises it to the
     * minimum trade amount if it falls below. Example: increment 1000 turns 2,617,924 into
     * 2,617,000.
     */
    private BigDecimal adjustAmount(BigDecimal amount, Instrument instrument) {
        final BigDecimal minTradeAmount = BigDecimal.valueOf(instrument.getMinTradeAmount());
        final BigDecimal tradeAmountIncrement = BigDecimal.valueOf(instrument.getTradeAmountIncrement());

        BigDecimal[] divAndMod = amount.divideAndRemainder(tradeAmountIncrement);
        if (divAndMod[1].compareTo(BigDecimal.ZERO) != 0) {
            amount = divAndMod[0].multiply(tradeAmountIncrement);
        }

        if (amount.compareTo(minTradeAmount) < 0) {
            amount = minTradeAmount;
        }

        return amount;
    }

    /**
     * Adds up per-order money results; a sum stays null, and its label empty, when no order has
     * that exit. With OCO each sum is halved at its own scale with HALF_EVEN. Example: 25 at scale
     * 0 becomes 12.
     */
    private String[] getEstimatedProfitLossLabels(List<OrderData> orders) {
        Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
        boolean isOCO = mediator.getOneCancelsOtherCheckBox().getComponent().isSelected();
        BigDecimal sumProfit = null;
        BigDecimal sumLoss = null;
        for (OrderData order : orders) {
            BigDecimal[] profitLoss = calculateProfitLoss(order, instrument);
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
            if (isOCO) {
                sumProfit = sumProfit.divide(BigDecimal.valueOf(2), RoundingMode.HALF_EVEN);
            }
            profitLabel = formatProfitLoss(sumProfit, instrument);
        }
        if (sumLoss != null) {
            if (isOCO) {
                sumLoss = sumLoss.divide(BigDecimal.valueOf(2), RoundingMode.HALF_EVEN);
            }
            lossLabel = formatProfitLoss(sumLoss, instrument);
        }
        return new String[]{profitLabel, lossLabel};
    }

    /**
     * Returns {profit, loss, profitPips, lossPips}. Loss values are negative, and an entry is null
     * when the order lacks that exit. Money is distance × amount × amount per contract. Pips are
     * distance divided by pip value at the distance's scale, then cut to one decimal. Example:
     * 0.0020 / 0.0001 gives 20.0.
     */
    private BigDecimal[] calculateProfitLoss(OrderData order, Instrument instrument) {
        BigDecimal profit = null;
        BigDecimal profitPips = null;
        BigDecimal loss = null;
        BigDecimal lossPips = null;
        if (order.takeProfitPrice != null) {
            profit = order.price.subtract(order.takeProfitPrice).abs()
                .multiply(order.amount)
                .multiply(BigDecimal.valueOf(instrument.getAmountPerContract()));
            profitPips = order.price.subtract(order.takeProfitPrice).abs()
                .divide(BigDecimal.valueOf(instrument.getPipValue()), RoundingMode.HALF_EVEN).setScale(1, RoundingMode.HALF_EVEN);
        }
        if (order.stopLossPrice != null) {
            loss = order.price.subtract(order.stopLossPrice).abs().negate()
                .multiply(order.amount)
                .multiply(BigDecimal.valueOf(instrument.getAmountPerContract()));
            lossPips = order.price.subtract(order.stopLossPrice).abs().negate()
                .divide(BigDecimal.valueOf(instrument.getPipValue()), RoundingMode.HALF_EVEN).setScale(1, RoundingMode.HALF_EVEN);
        }
        return new BigDecimal[]{profit, loss, profitPips, lossPips};
    }

    /**
     * The value is converted from the instrument's secondary currency to the account currency when
     * they differ. A failed conversion gives an empty label. Otherwise the value is shown with
     * exactly two decimals in the local format after the currency.
     */
    private String formatProfitLoss(BigDecimal profitLoss, Instrument instrument) {
        ICurrency accountCurrency = mediator.getContext().getAccount().getAccountCurrency();
        int scale = 2;
        if (!instrument.getSecondaryJFCurrency().equals(accountCurrency)) {
            profitLoss = mediator.getContext().getUtils().convertProfitLoss(profitLoss, instrument.getSecondaryJFCurrency(), accountCurrency, scale);

            // Failed to convert currency.
            //noinspection ConstantConditions
            if (profitLoss == null) {
                return "";
            }
        }

        DecimalFormat decimalFormat = mediator.getContext().getUtils().getLocalizedDecimalFormat();
        decimalFormat.setMaximumFractionDigits(scale);
        decimalFormat.setMinimumFractionDigits(scale);

        return accountCurrency + " " + decimalFormat.format(profitLoss.doubleValue());
    }

    private String formatProfitLossPips(BigDecimal profitLoss) {
        return profitLoss.toPlainString() + " " + TEXT_PIPS;
    }

    /**
     * Updates the preview in place. For the same instrument as the last draw (compared by
     * reference), it removes only the indexes beyond the new count and the stop loss or take
     * profit lines just switched off, then moves or creates the rest. A different instrument
     * clears everything first.
     */
    private void drawLines(List<OrderData> orders) {
        int ordersCount = orders.size();
        Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
        boolean isLimit = mediator.getLimitOrdersRadioButton().getComponent().isSelected();
        boolean slVisible = mediator.getStopLossCheckBox().getComponent().isSelected();
        boolean tpVisible = mediator.getTakeProfitCheckBox().getComponent().isSelected();

        if (lastInstrument != null) {
            if (lastInstrument == instrument) {
                for (int i = lastOrdersCount - 1; i >= ordersCount; i--) {
                    removeLine(ORDER_ENTRY_LINE + "_" + i + "_" + lastInstrument);
                    if (lastSLVisible) {
                        removeLine(ORDER_STOP_LOSS_LINE + "_" + i + "_" + lastInstrument);
                    }

                    if (lastTPVisible) {
                        removeLine(ORDER_TAKE_PROFIT_LINE + "_" + i + "_" + lastInstrument);
                    }
                }

                if (lastSLVisible && !slVisible) {
                    for (int i = ordersCount - 1; i >= 0; i--) {
                        removeLine(ORDER_STOP_LOSS_LINE + "_" + i + "_" + lastInstrument);
                    }
                }

                if (lastTPVisible && !tpVisible) {
                    for (int i = ordersCount - 1; i >= 0; i--) {
                        removeLine(ORDER_TAKE_PROFIT_LINE + "_" + i + "_" + lastInstrument);
                    }
                }

            } else {
                removeAllLines();
            }
        }

        lastOrdersCount = ordersCount;
        lastInstrument = instrument;
        lastSLVisible = slVisible;
        lastTPVisible = tpVisible;

        // Base prices for dragging entry lines: even indexes refer to the first order's price and
        // odd indexes to the second order's price.
        final double firstPrice = orders.size() >= 1 ? orders.get(0).price.doubleValue() : Double.NaN;
        final double secondPrice = orders.size() >= 2 ? orders.get(1).price.doubleValue() : Double.NaN;

        for (int i = 0; i < ordersCount; i++) {
            OrderData order = orders.get(i);

            final boolean isLong = order.orderCommand.isLong();
            // Slippage in pips becomes a price distance; zero or absent slippage is passed as NaN.
            final double slippage = order.slippagePips != null && !order.slippagePips.equals(BigDecimal.ZERO)
                ? order.slippagePips.multiply(BigDecimal.valueOf(instrument.getPipValue())).doubleValue()
                : Double.NaN;

            String objectName = ORDER_ENTRY_LINE + "_" + i + "_" + instrument;
            final String amount = mediator.getContext().getUtils().getFormattedAmount(order.amount, instrument);
            drawLine(objectName, ENTRY_TYPE,
                isLong
                    ? (isLimit ? IChartTheme.ColoredElement.ORDER_BUY_LIMIT : IChartTheme.ColoredElement.ORDER_BUY_STOP)
                    : (isLimit ? IChartTheme.ColoredElement.ORDER_SELL_LIMIT : IChartTheme.ColoredElement.ORDER_SELL_STOP),
                isLong,
                order.price.doubleValue(),
                slippage,
                getValueChangeable(i, ENTRY_TYPE, i % 2 == 0 ? firstPrice : secondPrice),
                amount,
                isLimit ? TEXT_LIMIT : TEXT_STOP
            );
            // Money and pip values for the stop loss and take profit labels; each label is built
            // only when that exit price exists, so no null reaches the formatters.
            BigDecimal[] profitLoss = calculateProfitLoss(order, instrument);
            if (order.stopLossPrice != null) {
                objectName = ORDER_STOP_LOSS_LINE + "_" + i + "_" + instrument;
                drawLine(objectName, SL_TYPE,
                    isLong
                        ? IChartTheme.ColoredElement.ORDER_BUY_STOP_LOSS
                        : IChartTheme.ColoredElement.ORDER_SELL_STOP_LOSS,
                    isLong,
                    order.stopLossPrice.doubleValue(),
                    Double.NaN,
                    getValueChangeable(i, SL_TYPE, order.price.doubleValue()),
                    formatProfitLossPips(profitLoss[3]),
                    formatProfitLoss(profitLoss[1], instrument)
                );
            }
            if (order.takeProfitPrice != null) {
                objectName = ORDER_TAKE_PROFIT_LINE + "_" + i + "_" + instrument;
                drawLine(objectName, TP_TYPE,
                    isLong
                        ? IChartTheme.ColoredElement.ORDER_BUY_TAKE_PROFIT
                        : IChartTheme.ColoredElement.ORDER_SELL_TAKE_PROFIT,
                    isLong,
                    order.takeProfitPrice.doubleValue(),
                    Double.NaN,
                    getValueChangeable(i, TP_TYPE, order.price.doubleValue()),
                    formatProfitLossPips(profitLoss[2]),
                    formatProfitLoss(profitLoss[0], instrument)
                );
            }
        }
    }

    /**
     * Handles every chart of the selected instrument. A missing object is created with a listener;
     * an existing one is just moved. chartObjects lists only the objects created in this call, so
     * a drag moves those siblings to the same price. An unknown kind skips the chart.
     */
    private void drawLine(String objectName, int type, IChartTheme.ColoredElement coloredElement,
        boolean isLong, double price, double slippage, ValueChangeable valueChangeable, String... info) {
        final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
        final Set<IChart> charts = mediator.getContext().getCharts(instrument);
        final List<IChartObject> chartObjects = new ArrayList<>();

        for (IChart chart : charts) {
            IChartTheme theme = chart.getTheme();
            Color color = theme.getColor(coloredElement);
            Color foregroundColor = theme.getColor(IChartTheme.ColoredElement.AXIS_LABEL_FOREGROUND);
            Color backgroundColor = theme.getColor(IChartTheme.ColoredElement.BACKGROUND);

            IOrderLineChartObject o = (IOrderLineChartObject) chart.get(objectName);
            if (o == null) {
                if (type == ENTRY_TYPE) {
                    o = chart.getChartObjectFactory().createEntryOrderLine(objectName, price);

                } else if (type == SL_TYPE) {
                    o = chart.getChartObjectFactory().createStopLossLine(objectName, price);

                } else if (type == TP_TYPE) {
                    o = chart.getChartObjectFactory().createTakeProfitLine(objectName, price);

                } else {
                    continue;
                }

                // Objects created earlier keep this listener on later redraws. This still works
                // because getValueChangeable returns the same cached handler with a refreshed base
                // value.
                o.setChartObjectListener(new ChartObjectAdapter() {
                    @Override
                    public void moved(ChartObjectEvent e) {
                        final double price;
                        if (valueChangeable != null) {
                            // The handler may snap the value and write spinners; the result is
                            // rounded to one digit past the pip scale and written back into the
                            // event.
                            price = valueChangeable.setNewValue(e.getOldDouble(), e.getNewDouble());
                        } else {
                            price = e.getNewDouble();
                        }
                        final double roundedPrice = round(price, instrument.getPipScale() + 1);

                        e.setNewDouble(roundedPrice);

                        // sync moving lines
                        chartObjects.forEach(chartObject -> chartObject.move(0, roundedPrice));
                        charts.forEach(IChart::repaint);
                    }

                    @Override
                    public void deleted(ChartObjectEvent e) {
                        // Deleting a preview line from the chart is cancelled.
                        e.cancel();
                    }
                });
                chart.add(o);
                chartObjects.add(o);

            } else {
                o.move(0, price);
            }

            // Only entry lines have a direction and a slippage setting.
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
     * Rebuilds names from the last-draw record and removes them on every chart, then clears the
     * record; does nothing when nothing is recorded.
     */
    private void removeAllLines() {
        if (lastInstrument == null) {
            return;
        }

        for (int i = lastOrdersCount - 1; i >= 0; i--) {
            removeLine(ORDER_ENTRY_LINE + "_" + i + "_" + lastInstrument);
            if (lastSLVisible) {
                removeLine(ORDER_STOP_LOSS_LINE + "_" + i + "_" + lastInstrument);
            }
            if (lastTPVisible) {
                removeLine(ORDER_TAKE_PROFIT_LINE + "_" + i + "_" + lastInstrument);
            }
        }

        lastOrdersCount = 0;
        lastInstrument = null;
        lastSLVisible = false;
        lastTPVisible = false;
    }

    private void removeLine(String objectName) {
        Set<IChart> charts = mediator.getContext().getCharts();

        for (IChart chart : charts) {
            IChartObject chartObject = chart.get(objectName);
            if (chartObject != null) {
                // The listener is detached before removal, so the handler that cancels deletions
                // is no longer attached when the object is removed.
                chartObject.setChartObjectListener(null);

                chart.remove(chartObject);
            }
        }
    }

    /**
     * Creates a handler for an order index and line kind on first use and refreshes its base value
     * on every draw. Inside the handlers baseValue is the inherited field, not this parameter, so
     * they always see the latest draw's base. Only the three kind constants are passed here.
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
                            BigDecimal newStepInPoints;
                            int oldSignum;

                            // The first two entry lines are the spinner prices themselves: they
                            // are written back unchanged and the line stays where it was dropped.
                            if (orderNumber == 0) {
                                mediator.getFirstOrderPriceSpinner().setValue(
                                    BigDecimal.valueOf(newValue).setScale(instrument.getPipScale() + 1, RoundingMode.HALF_EVEN));
                                return newValue;

                            } else if (orderNumber == 1) {
                                mediator.getSecondOrderPriceSpinner().setValue(
                                    BigDecimal.valueOf(newValue).setScale(instrument.getPipScale() + 1, RoundingMode.HALF_EVEN));
                                return newValue;

                            } else {
                                // Later entry lines give a per-set step. Example: index 4 (set 2),
                                // base 1.0990, dropped at 1.0979, pip 0.0001: -0.0011 / 2 / 0.0001
                                // = -5.5 pips, so the spinner gets 5.5 and the line sits at 1.0990
                                // - 0.0011 = 1.0979.
                                newStepInPoints = BigDecimal.valueOf(newValue)
                                    .subtract(BigDecimal.valueOf(baseValue))
                                    .divide(BigDecimal.valueOf(orderNumber / 2), MathContext.DECIMAL64)
                                    .divide(pipValue, RoundingMode.HALF_EVEN).setScale(1, RoundingMode.HALF_EVEN);

                                oldSignum = BigDecimal.valueOf(oldValue).subtract(BigDecimal.valueOf(baseValue)).signum();

                                // A drop across the base price, or closer than 0.1 pip to it, is
                                // replaced by 0.1 pip on the side the line was on before the drag.
                                if (newStepInPoints.signum() != oldSignum || newStepInPoints.abs().compareTo(MIN_PRICE_STEP) < 0) {
                                    newStepInPoints = oldSignum < 0 ? MIN_PRICE_STEP.negate() : MIN_PRICE_STEP;
                                }

                                mediator.getPriceStepSpinner().setValue(newStepInPoints.abs());
                                return BigDecimal.valueOf(baseValue)
                                    .add(newStepInPoints.multiply(pipValue).multiply(BigDecimal.valueOf(orderNumber / 2)))
                                    .doubleValue();
                            }
                        }
                    };
                    break;

                case SL_TYPE:
                    changeable = new ValueChangeable(orderNumber) {
                        @Override
                        double setNewValue(double oldValue, double newValue) {
                            final Instrument instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
                            final BigDecimal pipValue = BigDecimal.valueOf(instrument.getPipValue());

                            // Distance from the entry in pips with one decimal. Example: entry
                            // 1.0990 dropped at 1.0968 gives -22.0, so the shared stop loss
                            // spinner gets 22.0, which all orders use.
                            BigDecimal newSLInPoints = BigDecimal.valueOf(newValue)
                                .subtract(BigDecimal.valueOf(baseValue))
                                .divide(pipValue, RoundingMode.HALF_EVEN).setScale(1, RoundingMode.HALF_EVEN);

                            int oldSignum = BigDecimal.valueOf(oldValue).subtract(BigDecimal.valueOf(baseValue)).signum();

                            if (newSLInPoints.signum() != oldSignum || newSLInPoints.abs().compareTo(MIN_PRICE_STEP) < 0) {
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

                            // Same rule as the stop loss handler, applied to the take profit
                            // spinner.
                            BigDecimal newTPInPoints = BigDecimal.valueOf(newValue)
                                .subtract(BigDecimal.valueOf(baseValue))
                                .divide(pipValue, RoundingMode.HALF_EVEN).setScale(1, RoundingMode.HALF_EVEN);

                            int oldSignum = BigDecimal.valueOf(oldValue).subtract(BigDecimal.valueOf(baseValue)).signum();

                            if (newTPInPoints.signum() != oldSignum || newTPInPoints.abs().compareTo(MIN_PRICE_STEP) < 0) {
                                newTPInPoints = oldSignum < 0 ? MIN_PRICE_STEP.negate() : MIN_PRICE_STEP;
                            }

                            mediator.getTakeProfitSpinner().setValue(newTPInPoints.abs());
                            return BigDecimal.valueOf(baseValue).add(newTPInPoints.multiply(pipValue)).doubleValue();
                        }
                    };
                    break;

                default:
                    break;
            }

            valueChangeable[orderNumber][type] = changeable;
        }

        valueChangeable[orderNumber][type].baseValue = baseValue;
        return valueChangeable[orderNumber][type];
    }

    /**
     * NaN is returned untouched because BigDecimal.valueOf rejects NaN with a
     * NumberFormatException.
     */
    private double round(double value, int scale) {
        if (Double.isNaN(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_EVEN).doubleValue();
    }

    /**
     * Built by createOrder. Amount is in units, stop loss and take profit are absolute prices or
     * null, goodTillTime is 0 when there is no expiration, and comment is null when empty.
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
     * Receives the old and proposed price of a dragged line, may update spinners, and returns the
     * price the line should take. baseValue is the order's entry price for stop loss and take
     * profit lines, and the first set's price for entry lines.
     */
    private abstract static class ValueChangeable {
        final int orderNumber;
        double baseValue;

        ValueChangeable(int orderNumber) {
            this.orderNumber = orderNumber;
        }

        abstract double setNewValue(double oldValue, double newValue);
    }
}
