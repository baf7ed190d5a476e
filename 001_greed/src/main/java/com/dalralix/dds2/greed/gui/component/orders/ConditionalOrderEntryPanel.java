/*
 * Turns the form into an OrderGroupMessage: one OPEN order on the chosen side and, when checked,
 * stop-loss and take-profit CLOSE orders on the opposite side. Listeners on the check boxes and
 * the good-till combo call updateEnabledFields so that each value control is enabled only while
 * its option applies, and a side change rebuilds the list of entry conditions. The entryLocked
 * flag, raised by lockEntryPriceAndStopDirection, keeps a condition and price taken from a chart
 * line through side changes and clearEverything. Submit builds the group and passes it to the
 * submit listener only when it is not null; decorateSynchronization copies amount and slippage
 * into another panel.
 */
package com.dalralix.dds2.greed.gui.component.orders;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.component.PriceSpinner;
import com.dalralix.dds2.greed.gui.component.PriceSpinnerModel;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountChangable;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountChanger;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountLabel;
import com.dalralix.dds2.greed.gui.util.spinners.AmountJSpinner;
import com.dalralix.dds2.greed.gui.util.spinners.AmountSpinnerComboBox;
import com.dalralix.dds2.greed.gui.util.spinners.SlippageJSpinner;
import com.dalralix.dds2.greed.model.OrderGoodTillType;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.StopDirection;
import com.dalralix.dds3.transport.msg.types.TradabilityState;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.JLocalizableCheckBox;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The order entry form: side, amount, and optionally an entry condition (trigger side and price),
 * slippage, stop loss and take profit. Without the entry condition the group is a market order
 * whose price the caller sets; the amount controls are always shown, the rest only while the
 * conditional part is open. Submit hands the group to the submit listener.
 */
public class ConditionalOrderEntryPanel extends CommonPanel implements LotAmountChangable {
    private static final long serialVersionUID = 1L;

    /**
     * Replaced through setInstrument, which also retargets the amount and price controls.
     */
    private Instrument instrument;
    private String lineName;

    private final JLocalizableLabel header;
    private final JComboBox<OrderSide> sideCombo;
    private final LotAmountLabel amountLabel;
    private final AmountSpinnerComboBox amountSpinnerComboBox;
    private final JComponent conditionalPart;
    private final JLocalizableCheckBox entryCheckBox;
    private final JComboBox<StopDirection> conditionCombo;
    private final PriceSpinner entryPrice;
    private final JLocalizableCheckBox slippageCheckBox;
    private final SlippageJSpinner slippageSpinner;
    private final JLocalizableCheckBox stopLossCheckBox;
    private final PriceSpinner stopLossPrice;
    private final JLocalizableCheckBox takeProfitCheckBox;
    private final PriceSpinner takeProfitPrice;
    private final JComboBox<OrderGoodTillType> goodTillCombo;
    private final JSpinner goodTillSpinner;
    private final CommonButton submitButton;
    private final CommonButton cancelButton;

    private SubmitActionListener submitActionListener;
    /**
     * With stop orders shown, both the limit and the stop condition are offered for an entry.
     */
    private boolean stopOrdersVisible = true;
    /**
     * Tracks whether the conditional part is shown; the header click flips it.
     */
    private boolean conditionalOrderVisible = true;
    /**
     * While set, the condition combo, the entry price and the entry check keep the values a chart
     * line gave them.
     */
    private boolean entryLocked;

    public ConditionalOrderEntryPanel(Instrument instrument) {
        this(instrument, null);
    }

    /** A panel whose side is fixed to the given one; null lets the user choose. */
    public ConditionalOrderEntryPanel(Instrument instrument, OrderSide side) {
        // The side can be changed only when none is given; no cancel button is shown.
        this(instrument, side, null, side == null, false);
    }

    /**
     * @param lineName the chart line the order comes from, or null
     * @param sideSelectable whether the user may switch the side
     * @param cancelVisible whether a cancel button is shown beside submit
     */
    public ConditionalOrderEntryPanel(Instrument instrument, OrderSide side, String lineName, boolean sideSelectable,
            boolean cancelVisible) {
        this.instrument = instrument;
        this.lineName = lineName;
        setLayout(new GridBagLayout());
        setLafPropertyBackground("CommonPanel.background2");
        setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));

        header = new JLocalizableLabel("tab.header.conditional.order");
        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Clicking the header folds or unfolds the conditional part under the amount and
                // side rows.
                setConditionalOrderVisible(!conditionalOrderVisible);
            }
        });

        sideCombo = new JComboBox<OrderSide>(new OrderSide[] {OrderSide.BUY, OrderSide.SELL});
        // With no side given the combo starts on BUY.
        sideCombo.setSelectedItem(side == null ? OrderSide.BUY : side);
        sideCombo.setEnabled(sideSelectable);
        sideCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A locked entry keeps its single condition; otherwise a new side gets its own
                // conditions, the first one selected.
                if (!entryLocked) {
                    setDefaultStopConditionLabels(true);
                }
            }
        });

        // The amount label and spinner are set up for the instrument's type; changeLot and
        // setInstrument update them later.
        amountLabel = new LotAmountLabel(InstrumentsType.getType(instrument));
        AmountJSpinner amountJSpinner = AmountJSpinner.getInstance(instrument, true);
        amountJSpinner.setHorizontalAlignment(SwingConstants.RIGHT);
        amountSpinnerComboBox = new AmountSpinnerComboBox(amountJSpinner);

        entryCheckBox = new JLocalizableCheckBox("check.entry");
        entryCheckBox.setOpaque(false);
        conditionCombo = new JComboBox<StopDirection>();
        conditionCombo.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                // The condition's display text is trimmed so that it fits the narrow column.
                return super.getListCellRendererComponent(list,
                        GuiUtilsAndConstants.getStopDirectionString((StopDirection) value).trim(), index, isSelected, cellHasFocus);
            }
        });
        entryPrice = createPriceSpinner();
        slippageCheckBox = new JLocalizableCheckBox("check.slippage");
        slippageCheckBox.setOpaque(false);
        slippageSpinner = new SlippageJSpinner(InstrumentsType.getType(instrument));
        stopLossCheckBox = new JLocalizableCheckBox("check.stop.loss");
        stopLossCheckBox.setOpaque(false);
        stopLossPrice = createPriceSpinner();
        takeProfitCheckBox = new JLocalizableCheckBox("check.take.profit");
        takeProfitCheckBox.setOpaque(false);
        takeProfitPrice = createPriceSpinner();
        goodTillCombo = new JComboBox<OrderGoodTillType>(OrderGoodTillType.values());
        goodTillCombo.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                // Each good-till type is shown through the text key made from its string value.
                return super.getListCellRendererComponent(list, LocalizationManager.getText(String.valueOf(value)), index,
                        isSelected, cellHasFocus);
            }
        });
        // Counts of minutes or hours run from 1 to 10000 in steps of 1.
        goodTillSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 10000, 1));
        goodTillCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                OrderGoodTillType type = (OrderGoodTillType) goodTillCombo.getSelectedItem();
                // Choosing a date starts the spinner one hour (3,600,000 ms) from now, stepping by
                // minutes.
                if (type == OrderGoodTillType.GOOD_TILL) {
                    goodTillSpinner.setModel(new SpinnerDateModel(new Date(System.currentTimeMillis() + 3600000L), null, null,
                            Calendar.MINUTE));
                } else if (!(goodTillSpinner.getModel() instanceof SpinnerNumberModel)) {
                    goodTillSpinner.setModel(new SpinnerNumberModel(1, 1, 10000, 1));
                }
                updateEnabledFields();
            }
        });

        // One shared listener refreshes the enabled controls whenever any option is checked or
        // unchecked.
        ActionListener enabler = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabledFields();
            }
        };
        entryCheckBox.addActionListener(enabler);
        slippageCheckBox.addActionListener(enabler);
        stopLossCheckBox.addActionListener(enabler);
        takeProfitCheckBox.addActionListener(enabler);

        submitButton = new CommonButton("button.submit");
        submitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                submit();
            }
        });
        cancelButton = new CommonButton("button.cancel");
        // Hidden unless the caller asks for it; setCancelActionListener shows it later anyway.
        cancelButton.setVisible(cancelVisible);

        conditionalPart = new TransparentPanel(new GridBagLayout());
        int row = 0;
        // the left panel is narrow: a condition and its price share one column, so each row fits its width
        addRow(conditionalPart, row++, entryCheckBox, null, pair(conditionCombo, entryPrice));
        addRow(conditionalPart, row++, slippageCheckBox, null, shrinkable(slippageSpinner));
        addRow(conditionalPart, row++, stopLossCheckBox, null, shrinkable(stopLossPrice));
        addRow(conditionalPart, row++, takeProfitCheckBox, null, shrinkable(takeProfitPrice));
        addRow(conditionalPart, row++, new JLocalizableLabel("label.good.till"), null, pair(goodTillCombo, goodTillSpinner));
        JComponent buttons = new TransparentPanel();
        buttons.add(submitButton);
        buttons.add(cancelButton);
        // The buttons sit in a row of their own below the options, spanning all three columns.
        GridBagConstraints buttonsGbc = new GridBagConstraints();
        buttonsGbc.gridy = row;
        buttonsGbc.gridwidth = 3;
        conditionalPart.add(buttons, buttonsGbc);

        JComponent sidePanel = new TransparentPanel(new GridBagLayout());
        addRow(sidePanel, 0, new JLocalizableLabel("label.side"), null, sideCombo);

        GridBagConstraints gbc = new GridBagConstraints();
        // The four blocks stack in one column and stretch across the panel's width: header,
        // amount, side, then the conditional part.
        gbc.gridx = 0;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridy = 0;
        add(header, gbc);
        JComponent amountPanel = new TransparentPanel(new GridBagLayout());
        addRow(amountPanel, 0, amountLabel, null, amountSpinnerComboBox);
        gbc.gridy = 1;
        add(amountPanel, gbc);
        gbc.gridy = 2;
        add(sidePanel, gbc);
        gbc.gridy = 3;
        add(conditionalPart, gbc);

        // The condition combo starts with no items, so the side's conditions must be filled in
        // before the form is reset.
        setDefaultStopConditionLabels(true);
        clearEverything();
        // Registration lets LotAmountChanger call changeLot when the amount unit changes.
        LotAmountChanger.addChangable(this);
    }

    /** The amount label names the unit now chosen for the instrument's type. */
    @Override
    public void changeLot() {
        amountLabel.changeLot(instrument, LotAmountChanger.getAmountUnits(instrument));
    }

    private PriceSpinner createPriceSpinner() {
        PriceSpinner spinner = new PriceSpinner(new PriceSpinnerModel());
        spinner.setInstrument(instrument);
        spinner.setHorizontalAlignment(SwingConstants.RIGHT);
        return spinner;
    }

    private static JComponent shrinkable(JComponent component) {
        // The minimum width drops to 20 pixels at the preferred height, so GridBagLayout can
        // squeeze the control in a narrow panel instead of falling back to its minimum layout.
        component.setMinimumSize(new Dimension(20, component.getPreferredSize().height));
        return component;
    }

    private static JComponent pair(JComponent first, JComponent second) {
        // A one-row grid gives both controls equal halves with a 2-pixel gap.
        JComponent panel = new TransparentPanel(new GridLayout(1, 2, 2, 0));
        panel.add(shrinkable(first));
        panel.add(shrinkable(second));
        return panel;
    }

    /**
     * Columns 0 and 1 take no extra width; column 2 takes all of it, so the controls widen with
     * the panel.
     */
    private static void addRow(JComponent panel, int row, JComponent first, JComponent second, JComponent third) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = row;
        gbc.insets = new Insets(1, 0, 1, 2);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        if (first != null) {
            gbc.gridx = 0;
            gbc.weightx = 0;
            panel.add(first, gbc);
        }
        if (second != null) {
            gbc.gridx = 1;
            panel.add(second, gbc);
        }
        gbc.gridx = 2;
        gbc.weightx = 1;
        panel.add(third, gbc);
    }

    private void updateEnabledFields() {
        boolean entry = entryCheckBox.isSelected();
        // A locked entry stays disabled even while its check is selected.
        conditionCombo.setEnabled(entry && !entryLocked);
        entryPrice.setEnabled(entry && !entryLocked);
        slippageSpinner.setEnabled(slippageCheckBox.isSelected());
        stopLossPrice.setEnabled(stopLossCheckBox.isSelected());
        takeProfitPrice.setEnabled(takeProfitCheckBox.isSelected());
        // A good-till time only applies to a conditional entry, and the spinner stays off for good
        // till cancelled.
        goodTillCombo.setEnabled(entry);
        goodTillSpinner.setEnabled(entry && goodTillCombo.getSelectedItem() != OrderGoodTillType.GTC);
    }

    /**
     * Builds the group from the form; null when a checked price is missing or invalid. Amounts
     * and the market price of a market order are left to the caller.
     */
    OrderGroupMessage createOrderGroup() {
        OrderSide side = getSelectedSide();
        OrderGroupMessage group = new OrderGroupMessage();
        group.setTimestamp(System.currentTimeMillis());
        group.setInstrument(instrument.toString());
        OrderMessageExt opening = new OrderMessageExt();
        opening.setInstrument(instrument.toString());
        opening.setDirection(OrderDirection.OPEN);
        opening.setSide(side);
        if (entryCheckBox.isSelected()) {
            // A checked entry needs a valid price and a condition; otherwise nothing is built and
            // submit does nothing.
            if (!entryPrice.isValidValue() || conditionCombo.getSelectedItem() == null) {
                return null;
            }
            opening.setPriceStop(entryPrice.getValue());
            opening.setStopDirection((StopDirection) conditionCombo.getSelectedItem());
            // The end time is taken only for a conditional entry; a market order carries none.
            opening.setGoodTillTime(getGoodTillTime(System.currentTimeMillis()));
        }
        if (slippageCheckBox.isSelected() && slippageSpinner.getValue() != null) {
            // The slippage in pips is turned into a price distance: 3 pips with a pip value of
            // 0.0001 give 0.0003.
            opening.setPriceTrailingLimit(((BigDecimal) slippageSpinner.getValue()).multiply(
                    BigDecimal.valueOf(instrument.getPipValue())));
        }
        List<OrderMessageExt> orders = new ArrayList<OrderMessageExt>();
        orders.add(opening);
        // For a buy, the stop loss triggers on the bid falling below its price and the take profit
        // on the bid rising above it; for a sell, the ask is compared the other way round.
        boolean buy = side == OrderSide.BUY;
        if (stopLossCheckBox.isSelected()) {
            // An invalid stop-loss or take-profit price discards the whole group, even when the
            // entry is valid.
            if (!stopLossPrice.isValidValue()) {
                return null;
            }
            OrderMessageExt stopLoss = createCloseOrder(opening, stopLossPrice.getValue(),
                    buy ? StopDirection.LESS_BID : StopDirection.GREATER_ASK);
            stopLoss.setStopLoss(true);
            orders.add(stopLoss);
        }
        if (takeProfitCheckBox.isSelected()) {
            if (!takeProfitPrice.isValidValue()) {
                return null;
            }
            OrderMessageExt takeProfit = createCloseOrder(opening, takeProfitPrice.getValue(),
                    buy ? StopDirection.GREATER_BID : StopDirection.LESS_ASK);
            takeProfit.setTakeProfit(true);
            orders.add(takeProfit);
        }
        group.setOrders(orders);
        return group;
    }

    /** The end of a pending entry: 0 (good till cancelled), minutes or hours from now, or the date chosen. */
    long getGoodTillTime(long now) {
        OrderGoodTillType type = (OrderGoodTillType) goodTillCombo.getSelectedItem();
        // Minutes and hours read a Number and a date reads a Date; the combo listener switches the
        // spinner model to match.
        Object value = goodTillSpinner.getValue();
        switch (type) {
            case GOOD_FOR_MINUTES:
                return now + ((Number) value).longValue() * 60000L;
            case GOOD_FOR_HOURS:
                return now + ((Number) value).longValue() * 3600000L;
            case GOOD_TILL:
                return ((Date) value).getTime();
            default:
                // Good till cancelled, like any other type not handled above, gives 0.
                return 0L;
        }
    }

    private static OrderMessageExt createCloseOrder(OrderMessageExt opening, BigDecimal price, StopDirection direction) {
        OrderMessageExt order = new OrderMessageExt();
        order.setInstrument(opening.getInstrument());
        order.setDirection(OrderDirection.CLOSE);
        // A close order takes the opposite side of the opening and carries only a stop price and
        // direction; amounts are left to the caller.
        order.setSide(opening.getSide() == OrderSide.BUY ? OrderSide.SELL : OrderSide.BUY);
        order.setPriceStop(price);
        order.setStopDirection(direction);
        return order;
    }

    private void submit() {
        OrderGroupMessage group = createOrderGroup();
        // Nothing is sent when the form is incomplete or no listener is set.
        if (group != null && submitActionListener != null) {
            submitActionListener.submitButtonPressed(group);
        }
    }

    public LotAmountLabel getAmountLabel() {
        return amountLabel;
    }

    public AmountSpinnerComboBox getAmountSpinnerComboBox() {
        return amountSpinnerComboBox;
    }

    public void setSubmitActionListener(SubmitActionListener submitActionListener) {
        this.submitActionListener = submitActionListener;
    }

    public void setEntryCheckBoxActonListener(ActionListener listener) {
        // Adds to the listeners already on the check box instead of replacing them.
        entryCheckBox.addActionListener(listener);
    }

    public void setCancelActionListener(ActionListener listener) {
        cancelButton.addActionListener(listener);
        // Setting a cancel listener shows the button even if the constructor hid it.
        cancelButton.setVisible(true);
    }

    public boolean isEntryChecked() {
        return entryCheckBox.isSelected();
    }

    public OrderSide getSelectedSide() {
        return (OrderSide) sideCombo.getSelectedItem();
    }

    /** Unchecks every option and empties the prices; a locked entry keeps its condition and price. */
    public void clearEverything() {
        // A locked entry keeps its check, condition and price; only the other options are reset.
        if (!entryLocked) {
            boolean wasChecked = entryCheckBox.isSelected();
            entryCheckBox.setSelected(false);
            entryPrice.setValue((BigDecimal) null);
            if (wasChecked) {
                // the entry listeners (the tick buttons' lock) learn that the entry is off again
                ActionEvent event = new ActionEvent(entryCheckBox, ActionEvent.ACTION_PERFORMED, entryCheckBox.getActionCommand());
                for (ActionListener listener : entryCheckBox.getActionListeners()) {
                    listener.actionPerformed(event);
                }
            }
        }
        slippageCheckBox.setSelected(false);
        // After the uncheck, setSlippage may check slippage again when the stored settings apply
        // it to stop orders.
        setSlippage();
        stopLossCheckBox.setSelected(false);
        stopLossPrice.setValue((BigDecimal) null);
        takeProfitCheckBox.setSelected(false);
        takeProfitPrice.setValue((BigDecimal) null);
        // The form returns to good till cancelled, which also disables the good-till spinner.
        goodTillCombo.setSelectedItem(OrderGoodTillType.GTC);
        updateEnabledFields();
    }

    public void setInstrument(Instrument instrument) {
        // A null instrument or the current one leaves the form as it is, so selecting it again
        // does not clear the user's input.
        if (instrument == null || instrument.equals(this.instrument)) {
            return;
        }
        this.instrument = instrument;
        amountSpinnerComboBox.changeSelectedInstrument(instrument);
        amountLabel.changeLot(instrument, LotAmountChanger.getAmountUnits(instrument));
        entryPrice.setInstrument(instrument);
        stopLossPrice.setInstrument(instrument);
        takeProfitPrice.setInstrument(instrument);
        // Every price control now uses the new instrument before the form is cleared.
        clearEverything();
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public void setSubmitEnabled(TradabilityState state) {
        // Submit is enabled only while trading is allowed; every other state disables it.
        submitButton.setEnabled(state == TradabilityState.TRADING_ALLOWED);
    }

    /** Puts back the slippage stored for the instrument's type. */
    public void setSlippage() {
        ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
        // Without a settings storage only the type's default slippage is set and the check is left
        // as it is.
        if (storage != null) {
            slippageSpinner.restoreDefaultSlippage(InstrumentsType.getType(instrument));
            // A disabled check, as for a locked limit entry, ends unchecked; otherwise it is on
            // when the stored option says so or it already was.
            slippageCheckBox.setSelected(slippageCheckBox.isEnabled()
                    && (storage.restoreApplySlippageStopOrders() || slippageCheckBox.isSelected()));
        } else {
            slippageSpinner.setDefaultValue(InstrumentsType.getType(instrument));
        }
        updateEnabledFields();
    }

    /** Without stop orders, only the conditions of limit entries are offered. */
    public void setStopOrdersVisible(boolean visible) {
        stopOrdersVisible = visible;
        // The condition list is rebuilt at once, with its first entry selected.
        setDefaultStopConditionLabels(true);
    }

    /**
     * Offers the conditions of the side: a buy waits for the ask, a sell for the bid; a limit
     * entry for a better price, a stop entry (when stop orders are shown) for a worse one.
     */
    public void setDefaultStopConditionLabels(boolean selectFirst) {
        if (entryLocked) {
            // A locked entry keeps the single condition it was given.
            return;
        }
        boolean buy = getSelectedSide() == OrderSide.BUY;
        DefaultComboBoxModel<StopDirection> model = new DefaultComboBoxModel<StopDirection>();
        // A buy is offered LESS_ASK first and then GREATER_ASK; a sell GREATER_BID and then
        // LESS_BID.
        model.addElement(buy ? StopDirection.LESS_ASK : StopDirection.GREATER_BID);
        if (stopOrdersVisible) {
            model.addElement(buy ? StopDirection.GREATER_ASK : StopDirection.LESS_BID);
        }
        // A new model replaces the old one, so the earlier choice is lost.
        conditionCombo.setModel(model);
        if (selectFirst) {
            conditionCombo.setSelectedIndex(0);
        }
    }

    public void setConditionalOrderVisible(boolean visible) {
        conditionalOrderVisible = visible;
        conditionalPart.setVisible(visible);
        revalidate();
        // A property change tells listeners that the form's height changed.
        firePropertyChange("conditionalOrderVisible", !visible, visible);
    }

    public boolean isConditionalOrderVisible() {
        return conditionalOrderVisible;
    }

    public void lockOrderSideTo(OrderSide side) {
        // Selecting the side fires the combo's listener, which rebuilds the conditions unless the
        // entry is locked.
        sideCombo.setSelectedItem(side);
        sideCombo.setEnabled(false);
    }

    /** Fixes the entry to the given condition and price (from a chart line); the user keeps the other options. */
    public void lockEntryPriceAndStopDirection(StopDirection direction, double price, boolean limit) {
        // The lock goes up only at the end, after the one-item condition model and the price are
        // in place.
        entryLocked = false;
        DefaultComboBoxModel<StopDirection> model = new DefaultComboBoxModel<StopDirection>();
        model.addElement(direction);
        conditionCombo.setModel(model);
        entryCheckBox.setSelected(true);
        entryCheckBox.setEnabled(false);
        // The price is written as plain text, keeping small prices out of exponent notation.
        entryPrice.setText(BigDecimal.valueOf(price).toPlainString(), instrument);
        // A limit entry takes no slippage, so its check is disabled and cleared; a stop entry
        // keeps its check as it was.
        slippageCheckBox.setEnabled(!limit);
        slippageCheckBox.setSelected(slippageCheckBox.isSelected() && !limit);
        // From here on, side changes and clearEverything leave the condition and price alone.
        entryLocked = true;
        updateEnabledFields();
    }

    /** Forgets the chart line the order came from. */
    public void removeAllLines() {
        lineName = null;
    }

    /** Keeps the amount and slippage of the other panel equal to this one's. */
    public void decorateSynchronization(final ConditionalOrderEntryPanel other) {
        // The copy runs one way only, from this panel to the other; linking both ways needs a call
        // on each panel.
        amountSpinnerComboBox.getAmountJSpinner().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                Object value = amountSpinnerComboBox.getValue();
                // Equal values are not copied back, which ends the round trip when both panels are
                // linked to each other.
                if (value != null && !value.equals(other.amountSpinnerComboBox.getValue())) {
                    other.amountSpinnerComboBox.setValue((BigDecimal) value);
                }
            }
        });
        slippageSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                Object value = slippageSpinner.getValue();
                if (value != null && !value.equals(other.slippageSpinner.getValue())) {
                    other.slippageSpinner.setValue(value);
                }
            }
        });
    }
}
