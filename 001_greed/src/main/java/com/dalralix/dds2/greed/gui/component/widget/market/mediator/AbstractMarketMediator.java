/*
 * Plain holder for one market widget's components and its group id, filled through setters by
 * whoever builds the widget and read by the decorators. It neither creates nor checks anything:
 * each getter returns what was last set, which is null for an unset component and 0 for an unset
 * group id.
 */
package com.dalralix.dds2.greed.gui.component.widget.market.mediator;

import com.dalralix.dds2.greed.gui.component.marketdepth.MarketDepthPanel;
import com.dalralix.dds2.greed.gui.component.orders.ConditionalOrderEntryPanel;
import com.dalralix.dds2.greed.gui.component.quoter.TickerButtonsPanel;
import com.dalralix.dds2.greed.gui.component.widget.instant.CurrencyPairComboBoxBig;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountLabel;
import com.dalralix.dds2.greed.gui.util.spinners.AmountSpinnerComboBox;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import javax.swing.JComponent;

/**
 * Holds the GUI components of a market widget.
 *
 * Note: getters of components that were not created for a widget return null.
 */
public class AbstractMarketMediator {

    /**
     * Instrument chooser; the decorator's listener fires group selection events from its choices.
     */
    private CurrencyPairComboBoxBig currencyPairComboBox;
    /**
     * Ask and bid ticker buttons with their status label and timer; decorators set their trading
     * and GUI states.
     */
    private TickerButtonsPanel tickerButtonsPanel;

    /**
     * Open bid or ask request dialogs at their own screen position; disabled whenever trading is
     * not allowed.
     */
    private CommonButton placeBidButton;
    private CommonButton placeOfferButton;
    private JComponent placeBidOfferPanel;
    private LotAmountLabel amountLabel;
    /**
     * Amount input; its validateFocusedEditor result decides whether the tick buttons unlock, and
     * it is cleared to index -1 when trading is not allowed.
     */
    private AmountSpinnerComboBox amountSpinnerComboBox;
    /**
     * Scopes instrument selection events to one group of widgets; a primitive, so it is 0 until
     * set.
     */
    private long groupId;
    private MarketDepthPanel marketDepthPanel;
    /**
     * Receives message keys for restricted or temporarily blocked trading, with optional text
     * parameters.
     */
    private JLocalizableLabel alertText;
    /**
     * Visible exactly while the state passed to setSubmitEnabled is not TRADING_ALLOWED.
     */
    private JComponent noTradeAlertPanel;

    /**
     * Optional; while its entry is checked the tick buttons are locked, and when null it counts as
     * unchecked.
     */
    private ConditionalOrderEntryPanel conditionalOrderEntryPanel;

    public void setCurrencyPairComboBox(CurrencyPairComboBoxBig currencyPairComboBox) {
        this.currencyPairComboBox = currencyPairComboBox;
    }

    public CurrencyPairComboBoxBig getCurrencyPairComboBox() {
        return currencyPairComboBox;
    }

    public void setTickerButtonsPanel(TickerButtonsPanel tickerButtonsPanel) {
        this.tickerButtonsPanel = tickerButtonsPanel;
    }

    public TickerButtonsPanel getTickerButtonsPanel() {
        return tickerButtonsPanel;
    }

    public void setPlaceBidButton(CommonButton placeBidButton) {
        this.placeBidButton = placeBidButton;
    }

    public CommonButton getPlaceBidButton() {
        return placeBidButton;
    }

    public void setPlaceOfferButton(CommonButton placeOfferButton) {
        this.placeOfferButton = placeOfferButton;
    }

    public CommonButton getPlaceOfferButton() {
        return placeOfferButton;
    }

    public void setPlaceBidOfferPanel(JComponent placeBidOfferPanel) {
        this.placeBidOfferPanel = placeBidOfferPanel;
    }

    public JComponent getPlaceBidOfferPanel() {
        return placeBidOfferPanel;
    }

    public void setAmountLabel(LotAmountLabel amountLabel) {
        this.amountLabel = amountLabel;
    }

    public LotAmountLabel getAmountLabel() {
        return amountLabel;
    }

    public void setAmountSpinnerComboBox(AmountSpinnerComboBox amountSpinnerComboBox) {
        this.amountSpinnerComboBox = amountSpinnerComboBox;
    }

    public AmountSpinnerComboBox getAmountSpinnerComboBox() {
        return amountSpinnerComboBox;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setMarketDepthPanel(MarketDepthPanel marketDepthPanel) {
        this.marketDepthPanel = marketDepthPanel;
    }

    public MarketDepthPanel getMarketDepthPanel() {
        return marketDepthPanel;
    }

    public void setAlertText(JLocalizableLabel alertText) {
        this.alertText = alertText;
    }

    public JLocalizableLabel getAlertText() {
        return alertText;
    }

    public void setNoTradeAlertPanel(JComponent noTradeAlertPanel) {
        this.noTradeAlertPanel = noTradeAlertPanel;
    }

    public JComponent getNoTradeAlertPanel() {
        return noTradeAlertPanel;
    }

    public ConditionalOrderEntryPanel getConditionalOrderEntryPanel() {
        return conditionalOrderEntryPanel;
    }

    public void setConditionalOrderEntryPanel(ConditionalOrderEntryPanel conditionalOrderEntryPanel) {
        this.conditionalOrderEntryPanel = conditionalOrderEntryPanel;
    }

}
