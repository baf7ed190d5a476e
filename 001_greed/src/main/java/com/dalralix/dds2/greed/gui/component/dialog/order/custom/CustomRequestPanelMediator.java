/*
 * Holds the state that the builder and decorator share. The dialog side sets the initial values
 * (dialog, instruments type, execution timeout, instrument) before building. The builder then
 * stores each widget it creates, and the decorator reads them back, together with the edit-mode
 * flag, to update the panel. No setter checks or converts its argument.
 */
package com.dalralix.dds2.greed.gui.component.dialog.order.custom;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.component.PriceSpinner;
import com.dalralix.dds2.greed.gui.component.dialog.components.OrderTimeLimitationPanel;
import com.dalralix.dds2.greed.gui.component.widget.market.mediator.AbstractMarketMediator;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountTextField;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

public class CustomRequestPanelMediator extends AbstractMarketMediator {
    /**
     * The dialog supplies the panel's current instrument and draws the bid/offer line, so it must
     * be set before build and decorate.
     */
    private CustomRequestDialog dialog;
    private InstrumentsType initInstrumentsType;
    /**
     * May be null; the builder passes it unchanged to OrderTimeLimitationPanel.
     */
    private Long initExecTimeoutInMillis;
    private LotAmountTextField amountTextField;
    private JLocalizableLabel priceLabel;
    private PriceSpinner priceField;
    private OrderTimeLimitationPanel limitationPanel;
    private CommonButton submitButton;
    private CommonButton refreshButton;
    private CommonButton cancelButton;
    /**
     * Defaults to false. setSubmitEnabled reads it on each call, so a change takes effect at the
     * next refresh or tradability update.
     */
    private boolean editMode;
    /**
     * The builder uses this only for the text field's starting instrument; after that the
     * decorator takes the current instrument from the dialog.
     */
    private Instrument initInstrument;

    public CustomRequestDialog getDialog() {
        return dialog;
    }

    public void setDialog(CustomRequestDialog dialog) {
        this.dialog = dialog;
    }

    public InstrumentsType getInitInstrumentsType() {
        return initInstrumentsType;
    }

    public void setInitInstrumentsType(InstrumentsType initInstrumentsType) {
        this.initInstrumentsType = initInstrumentsType;
    }

    public Long getInitExecTimeoutInMillis() {
        return initExecTimeoutInMillis;
    }

    public void setInitExecTimeoutInMillis(Long initExecTimeoutInMillis) {
        this.initExecTimeoutInMillis = initExecTimeoutInMillis;
    }

    public LotAmountTextField getAmountTextField() {
        return amountTextField;
    }

    public void setAmountTextField(LotAmountTextField amountTextField) {
        this.amountTextField = amountTextField;
    }

    public JLocalizableLabel getPriceLabel() {
        return priceLabel;
    }

    public void setPriceLabel(JLocalizableLabel priceLabel) {
        this.priceLabel = priceLabel;
    }

    public PriceSpinner getPriceField() {
        return priceField;
    }

    public void setPriceField(PriceSpinner priceField) {
        this.priceField = priceField;
    }

    public OrderTimeLimitationPanel getLimitationPanel() {
        return limitationPanel;
    }

    public void setLimitationPanel(OrderTimeLimitationPanel limitationPanel) {
        this.limitationPanel = limitationPanel;
    }

    public CommonButton getCancelButton() {
        return cancelButton;
    }

    public void setCancelButton(CommonButton cancelButton) {
        this.cancelButton = cancelButton;
    }

    public CommonButton getSubmitButton() {
        return submitButton;
    }

    public void setSubmitButton(CommonButton submitButton) {
        this.submitButton = submitButton;
    }

    public CommonButton getRefreshButton() {
        return refreshButton;
    }

    public void setRefreshButton(CommonButton refreshButton) {
        this.refreshButton = refreshButton;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public Instrument getInitInstrument() {
        return initInstrument;
    }

    public void setInitInstrument(Instrument initInstrument) {
        this.initInstrument = initInstrument;
    }

}
