/*
 * Holds the starting values of an order being edited (instrument, side, execution timeout, stop
 * order type) and references to the Swing controls of the edit panel, on top of the market state
 * inherited from AbstractMarketMediator. Every member is a plain field with a getter and a setter.
 * No method validates, copies or derives anything. As a result, a getter returns null until its
 * matching setter has run. Whoever assembles the panel must store each control here before any
 * code reads it back.
 */
package com.dalralix.dds2.greed.gui.component.dialog.order.editorder;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.gui.component.PriceSpinner;
import com.dalralix.dds2.greed.gui.component.dialog.components.OrderTimeLimitationPanel;
import com.dalralix.dds2.greed.gui.component.widget.market.mediator.AbstractMarketMediator;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountTextField;
import com.dalralix.dds2.greed.gui.util.spinners.SlippageJSpinner;
import com.dalralix.dds2.greed.gui.util.spinners.TrailingStepJSpinner;
import com.dalralix.dds2.greed.model.StopOrderType;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.combobox.CommonComboBox;
import com.dalralix.ui.l10n.components.JLocalizableCheckBox;

import javax.swing.JFrame;

/**
 * Extending AbstractMarketMediator lets this object be passed to any method that takes the base
 * mediator type.
 */
public class EditOrderPanelMediator extends AbstractMarketMediator {
    /**
     * The four init fields hold the order's starting values. Each stays null until its setter is
     * called, so code reading them must allow for an unset value.
     */
    private Instrument initInstrument;
    private OrderSide initSide;
    /**
     * This is a boxed Long, so it can be left null. Unboxing it while it is null throws
     * NullPointerException.
     */
    private Long initExecTimeoutInMillis;
    private StopOrderType initStopOrderType;
    /**
     * Nothing in this class reads the frame except its own getter. It is stored as given.
     */
    private JFrame parent;
    /**
     * From here on, each field keeps exactly the instance its setter received. This class adds no
     * listeners and sets no enabled or visible state.
     */
    private CommonButton submitButton;
    private CommonButton cancelButton;
    private LotAmountTextField amountTextField;
    private JLocalizableCheckBox entryCheckBox;
    private CommonComboBox entryComboBox;
    private PriceSpinner entryPriceField;
    /**
     * Slippage uses three independent fields: a checkbox, a SlippageJSpinner and a separate
     * PriceSpinner. This class does not keep them in step with each other.
     */
    private JLocalizableCheckBox slippageCheckBox;
    private SlippageJSpinner slippageSpinner;
    private PriceSpinner slippageSpinnerResult;
    private JLocalizableCheckBox trailingStepCheckBox;
    private TrailingStepJSpinner trailingStepSpinner;
    private OrderTimeLimitationPanel limitationPanel;

    /**
     * The constructor leaves every field null. State is filled in only through the setters.
     */
    public EditOrderPanelMediator() {
    }

    public Instrument getInitInstrument() {
        return this.initInstrument;
    }

    public void setInitInstrument(Instrument initInstrument) {
        this.initInstrument = initInstrument;
    }

    public OrderSide getInitSide() {
        return this.initSide;
    }

    public void setInitSide(OrderSide initSide) {
        this.initSide = initSide;
    }

    /**
     * The value is returned as stored, which may be null.
     */
    public Long getInitExecTimeoutInMillis() {
        return this.initExecTimeoutInMillis;
    }

    public void setInitExecTimeoutInMillis(Long initExecTimeoutInMillis) {
        this.initExecTimeoutInMillis = initExecTimeoutInMillis;
    }

    public StopOrderType getInitStopOrderType() {
        return this.initStopOrderType;
    }

    public void setInitStopOrderType(StopOrderType initStopOrderType) {
        this.initStopOrderType = initStopOrderType;
    }

    public JFrame getParent() {
        return this.parent;
    }

    public void setParent(JFrame parent) {
        this.parent = parent;
    }

    public void setSubmitButton(CommonButton submitButton) {
        this.submitButton = submitButton;
    }

    public CommonButton getSubmitButton() {
        return this.submitButton;
    }

    public void setCancelButton(CommonButton cancelButton) {
        this.cancelButton = cancelButton;
    }

    public CommonButton getCancelButton() {
        return this.cancelButton;
    }

    public void setAmountTextField(LotAmountTextField amountTextField) {
        this.amountTextField = amountTextField;
    }

    public LotAmountTextField getAmountTextField() {
        return this.amountTextField;
    }

    public JLocalizableCheckBox getEntryCheckBox() {
        return this.entryCheckBox;
    }

    public void setEntryCheckBox(JLocalizableCheckBox entryCheckBox) {
        this.entryCheckBox = entryCheckBox;
    }

    public CommonComboBox getEntryComboBox() {
        return this.entryComboBox;
    }

    public void setEntryComboBox(CommonComboBox entryComboBox) {
        this.entryComboBox = entryComboBox;
    }

    public PriceSpinner getEntryPriceField() {
        return this.entryPriceField;
    }

    public void setEntryPriceField(PriceSpinner entryPriceField) {
        this.entryPriceField = entryPriceField;
    }

    public JLocalizableCheckBox getSlippageCheckBox() {
        return this.slippageCheckBox;
    }

    public void setSlippageCheckBox(JLocalizableCheckBox slippageCheckBox) {
        this.slippageCheckBox = slippageCheckBox;
    }

    public SlippageJSpinner getSlippageSpinner() {
        return this.slippageSpinner;
    }

    public void setSlippageSpinner(SlippageJSpinner slippageSpinner) {
        this.slippageSpinner = slippageSpinner;
    }

    public PriceSpinner getSlippageSpinnerResult() {
        return this.slippageSpinnerResult;
    }

    public void setSlippageSpinnerResult(PriceSpinner slippageSpinnerResult) {
        this.slippageSpinnerResult = slippageSpinnerResult;
    }

    public JLocalizableCheckBox getTrailingStepCheckBox() {
        return this.trailingStepCheckBox;
    }

    public void setTrailingStepCheckBox(JLocalizableCheckBox trailingStepCheckBox) {
        this.trailingStepCheckBox = trailingStepCheckBox;
    }

    public TrailingStepJSpinner getTrailingStepSpinner() {
        return this.trailingStepSpinner;
    }

    public void setTrailingStepSpinner(TrailingStepJSpinner trailingStepSpinner) {
        this.trailingStepSpinner = trailingStepSpinner;
    }

    public OrderTimeLimitationPanel getLimitationPanel() {
        return this.limitationPanel;
    }

    public void setLimitationPanel(OrderTimeLimitationPanel limitationPanel) {
        this.limitationPanel = limitationPanel;
    }
}
