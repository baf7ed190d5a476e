/*
 * Gathers in one object the mirror-orders plugin, its plugin context, its widget and the UI
 * components of its form, so code holding this mediator can reach any of them through a getter.
 * Every field starts null and changes only through its setter. Nothing here builds, checks or
 * links the components, so whoever builds the form must call the setters before a getter's result
 * is used. Setters store the reference as given and getters return that same reference, so every
 * holder of the mediator works on one shared set of component instances.
 */
package com.dalralix.dds2.greed.gui.plugins.ordersmirror;

import com.dalralix.api.plugins.IPluginContext;
import com.dalralix.api.plugins.ui.JFButton;
import com.dalralix.api.plugins.ui.JFCheckBox;
import com.dalralix.api.plugins.ui.JFInstrumentComboBox;
import com.dalralix.api.plugins.ui.JFLabel;
import com.dalralix.api.plugins.ui.JFNumberSpinner;
import com.dalralix.api.plugins.ui.JFOrderAmountPanel;
import com.dalralix.api.plugins.ui.JFOrderTimeLimitationPanel;
import com.dalralix.api.plugins.ui.JFPresetsPanel;
import com.dalralix.api.plugins.ui.JFPriceSpinner;
import com.dalralix.api.plugins.ui.JFRadioButton;
import com.dalralix.api.plugins.ui.JFSlippagePanel;
import com.dalralix.api.plugins.ui.JFTextField;
import com.dalralix.api.plugins.ui.JFToggleButton;
import com.dalralix.api.plugins.widget.IPluginWidget;

/**
 * Has only the implicit no-argument constructor, and no method is synchronized or volatile. Every
 * read or write of a field happens on whatever thread calls the getter or setter.
 */
public class OrdersMirrorPluginMediator {

    /**
     * The plugin this mediator serves. It stays null until setPlugin is called, and getPlugin
     * returns it as it was last set, null included.
     */
    private OrdersMirrorPlugin plugin;
    /**
     * Context handed to the plugin. It is held here only so that code with the mediator can reach
     * it without keeping its own reference.
     */
    private IPluginContext context;
    /**
     * Widget the form lives in. Like every field below, it is replaced outright by its setter with
     * no check for null or for an earlier value.
     */
    private IPluginWidget widget;
    /**
     * Presets panel of the form. It is stored and returned unchanged; this class neither reads nor
     * writes any preset.
     */
    private JFPresetsPanel presetsPanel;
    private JFToggleButton visualPreviewButton;
    private JFToggleButton linkageButton;
    private JFInstrumentComboBox instrumentComboBox;
    /**
     * The limit and stop radio buttons are held as two separate fields. This class does not group
     * them or keep them exclusive, so any such rule lies with the code that builds them.
     */
    private JFRadioButton limitOrdersRadioButton;
    private JFRadioButton stopOrdersRadioButton;
    /**
     * Amount inputs of the first order: the amount panel, the multiplier label and spinner, and
     * the golden-ratio check box. They are independent references, and no value passes between
     * them here.
     */
    private JFOrderAmountPanel firstOrderAmountPanel;
    private JFLabel amountMultiplierLabel;
    private JFNumberSpinner amountMultiplierSpinner;
    private JFCheckBox goldenRatioCheckBox;
    /**
     * Price inputs of the first order: label, spinner and picker toggle. The second-order group
     * below mirrors this one field for field.
     */
    private JFLabel firstOrderPriceLabel;
    private JFPriceSpinner firstOrderPriceSpinner;
    private JFToggleButton firstPricePickerButton;
    /**
     * Check box and second-order price components. This class keeps no state of its own linking
     * the mirror box to the second price, so enabling or syncing them happens wherever the
     * components are wired.
     */
    private JFCheckBox mirrorCheckBox;
    private JFLabel secondOrderPriceLabel;
    private JFPriceSpinner secondOrderPriceSpinner;
    private JFToggleButton secondPricePickerButton;
    /**
     * One-cancels-other check box. It is held like the others, with no link to either price group
     * here.
     */
    private JFCheckBox oneCancelsOtherCheckBox;
    /**
     * Slippage panel, the number-of-sets and price-step label and spinner pairs, and the
     * time-limitation panel. All are plain references with no values or limits set by this class.
     */
    private JFSlippagePanel slippagePanel;
    private JFLabel numberOfSetsLabel;
    private JFNumberSpinner numberOfSetsSpinner;
    private JFLabel priceStepLabel;
    private JFNumberSpinner priceStepSpinner;
    private JFOrderTimeLimitationPanel orderTimeLimitationPanel;
    /**
     * Stop-loss and take-profit each pair a check box with a spinner. The two members of a pair
     * are separate fields, so setting one never replaces or clears the other.
     */
    private JFCheckBox stopLossCheckBox;
    private JFNumberSpinner stopLossSpinner;
    private JFCheckBox takeProfitCheckBox;
    private JFNumberSpinner takeProfitSpinner;
    /**
     * Labels for the largest profit and loss. This class never writes their text.
     */
    private JFLabel maxProfitLabel;
    private JFLabel maxLossLabel;
    private JFLabel commentsLabel;
    private JFTextField commentsTextField;
    /**
     * Submit button. Like the other components, it is only stored here, and no listener is
     * attached by this class.
     */
    private JFButton submitButton;

    public OrdersMirrorPlugin getPlugin() {
        return plugin;
    }

    /**
     * Replaces any earlier plugin reference without telling anyone. A getter result taken before
     * this call keeps pointing at the old object.
     */
    public void setPlugin(OrdersMirrorPlugin plugin) {
        this.plugin = plugin;
    }

    public IPluginContext getContext() {
        return context;
    }

    /**
     * Stores the context exactly as passed. A null argument is accepted and later returned by
     * getContext.
     */
    public void setContext(IPluginContext context) {
        this.context = context;
    }

    public IPluginWidget getWidget() {
        return widget;
    }

    public void setWidget(IPluginWidget widget) {
        this.widget = widget;
    }

    public JFPresetsPanel getPresetsPanel() {
        return presetsPanel;
    }

    public void setPresetsPanel(JFPresetsPanel presetsPanel) {
        this.presetsPanel = presetsPanel;
    }

    public JFToggleButton getVisualPreviewButton() {
        return visualPreviewButton;
    }

    public void setVisualPreviewButton(JFToggleButton visualPreviewButton) {
        this.visualPreviewButton = visualPreviewButton;
    }

    public JFToggleButton getLinkageButton() {
        return linkageButton;
    }

    public void setLinkageButton(JFToggleButton linkageButton) {
        this.linkageButton = linkageButton;
    }

    public JFInstrumentComboBox getInstrumentComboBox() {
        return instrumentComboBox;
    }

    public void setInstrumentComboBox(JFInstrumentComboBox instrumentComboBox) {
        this.instrumentComboBox = instrumentComboBox;
    }

    public JFRadioButton getLimitOrdersRadioButton() {
        return limitOrdersRadioButton;
    }

    public void setLimitOrdersRadioButton(JFRadioButton limitOrdersRadioButton) {
        this.limitOrdersRadioButton = limitOrdersRadioButton;
    }

    public JFRadioButton getStopOrdersRadioButton() {
        return stopOrdersRadioButton;
    }

    public void setStopOrdersRadioButton(JFRadioButton stopOrdersRadioButton) {
        this.stopOrdersRadioButton = stopOrdersRadioButton;
    }

    public JFOrderAmountPanel getFirstOrderAmountPanel() {
        return firstOrderAmountPanel;
    }

    public void setFirstOrderAmountPanel(JFOrderAmountPanel firstOrderAmountPanel) {
        this.firstOrderAmountPanel = firstOrderAmountPanel;
    }

    public JFLabel getAmountMultiplierLabel() {
        return amountMultiplierLabel;
    }

    public void setAmountMultiplierLabel(JFLabel amountMultiplierLabel) {
        this.amountMultiplierLabel = amountMultiplierLabel;
    }

    public JFNumberSpinner getAmountMultiplierSpinner() {
        return amountMultiplierSpinner;
    }

    public void setAmountMultiplierSpinner(JFNumberSpinner amountMultiplierSpinner) {
        this.amountMultiplierSpinner = amountMultiplierSpinner;
    }

    public JFCheckBox getGoldenRatioCheckBox() {
        return goldenRatioCheckBox;
    }

    public void setGoldenRatioCheckBox(JFCheckBox goldenRatioCheckBox) {
        this.goldenRatioCheckBox = goldenRatioCheckBox;
    }

    public JFLabel getFirstOrderPriceLabel() {
        return firstOrderPriceLabel;
    }

    public void setFirstOrderPriceLabel(JFLabel firstOrderPriceLabel) {
        this.firstOrderPriceLabel = firstOrderPriceLabel;
    }

    public JFPriceSpinner getFirstOrderPriceSpinner() {
        return firstOrderPriceSpinner;
    }

    public void setFirstOrderPriceSpinner(JFPriceSpinner firstOrderPriceSpinner) {
        this.firstOrderPriceSpinner = firstOrderPriceSpinner;
    }

    public JFToggleButton getFirstPricePickerButton() {
        return firstPricePickerButton;
    }

    public void setFirstPricePickerButton(JFToggleButton firstPricePickerButton) {
        this.firstPricePickerButton = firstPricePickerButton;
    }

    public JFCheckBox getMirrorCheckBox() {
        return mirrorCheckBox;
    }

    public void setMirrorCheckBox(JFCheckBox mirrorCheckBox) {
        this.mirrorCheckBox = mirrorCheckBox;
    }

    /**
     * Stores the label as given, the same way as the other setters.
     */
    public void setSecondOrderPriceLabel(JFLabel secondOrderPriceLabel) {
        this.secondOrderPriceLabel = secondOrderPriceLabel;
    }

    public JFPriceSpinner getSecondOrderPriceSpinner() {
        return secondOrderPriceSpinner;
    }

    public void setSecondOrderPriceSpinner(JFPriceSpinner secondOrderPriceSpinner) {
        this.secondOrderPriceSpinner = secondOrderPriceSpinner;
    }

    public JFToggleButton getSecondPricePickerButton() {
        return secondPricePickerButton;
    }

    public void setSecondPricePickerButton(JFToggleButton secondPricePickerButton) {
        this.secondPricePickerButton = secondPricePickerButton;
    }

    public JFCheckBox getOneCancelsOtherCheckBox() {
        return oneCancelsOtherCheckBox;
    }

    public void setOneCancelsOtherCheckBox(JFCheckBox oneCancelsOtherCheckBox) {
        this.oneCancelsOtherCheckBox = oneCancelsOtherCheckBox;
    }

    public JFSlippagePanel getSlippagePanel() {
        return slippagePanel;
    }

    public void setSlippagePanel(JFSlippagePanel slippagePanel) {
        this.slippagePanel = slippagePanel;
    }

    /**
     * Stores the label as given, the same way as the other setters.
     */
    public void setNumberOfSetsLabel(JFLabel numberOfSetsLabel) {
        this.numberOfSetsLabel = numberOfSetsLabel;
    }

    public JFNumberSpinner getNumberOfSetsSpinner() {
        return numberOfSetsSpinner;
    }

    public void setNumberOfSetsSpinner(JFNumberSpinner numberOfSetsSpinner) {
        this.numberOfSetsSpinner = numberOfSetsSpinner;
    }

    public JFLabel getPriceStepLabel() {
        return priceStepLabel;
    }

    public void setPriceStepLabel(JFLabel priceStepLabel) {
        this.priceStepLabel = priceStepLabel;
    }

    public JFNumberSpinner getPriceStepSpinner() {
        return priceStepSpinner;
    }

    public void setPriceStepSpinner(JFNumberSpinner priceStepSpinner) {
        this.priceStepSpinner = priceStepSpinner;
    }

    public JFOrderTimeLimitationPanel getOrderTimeLimitationPanel() {
        return orderTimeLimitationPanel;
    }

    public void setOrderTimeLimitationPanel(JFOrderTimeLimitationPanel orderTimeLimitationPanel) {
        this.orderTimeLimitationPanel = orderTimeLimitationPanel;
    }

    public JFCheckBox getStopLossCheckBox() {
        return stopLossCheckBox;
    }

    public void setStopLossCheckBox(JFCheckBox stopLossCheckBox) {
        this.stopLossCheckBox = stopLossCheckBox;
    }

    public JFNumberSpinner getStopLossSpinner() {
        return stopLossSpinner;
    }

    public void setStopLossSpinner(JFNumberSpinner stopLossSpinner) {
        this.stopLossSpinner = stopLossSpinner;
    }

    public JFCheckBox getTakeProfitCheckBox() {
        return takeProfitCheckBox;
    }

    public void setTakeProfitCheckBox(JFCheckBox takeProfitCheckBox) {
        this.takeProfitCheckBox = takeProfitCheckBox;
    }

    public JFNumberSpinner getTakeProfitSpinner() {
        return takeProfitSpinner;
    }

    public void setTakeProfitSpinner(JFNumberSpinner takeProfitSpinner) {
        this.takeProfitSpinner = takeProfitSpinner;
    }

    public JFLabel getMaxProfitLabel() {
        return maxProfitLabel;
    }

    public void setMaxProfitLabel(JFLabel maxProfitLabel) {
        this.maxProfitLabel = maxProfitLabel;
    }

    public JFLabel getMaxLossLabel() {
        return maxLossLabel;
    }

    public void setMaxLossLabel(JFLabel maxLossLabel) {
        this.maxLossLabel = maxLossLabel;
    }

    public JFLabel getCommentsLabel() {
        return commentsLabel;
    }

    public void setCommentsLabel(JFLabel commentsLabel) {
        this.commentsLabel = commentsLabel;
    }

    public JFTextField getCommentsTextField() {
        return commentsTextField;
    }

    public void setCommentsTextField(JFTextField commentsTextField) {
        this.commentsTextField = commentsTextField;
    }

    public JFButton getSubmitButton() {
        return submitButton;
    }

    /**
     * Last setter of the class. Like the rest, it overwrites the field and returns nothing.
     */
    public void setSubmitButton(JFButton submitButton) {
        this.submitButton = submitButton;
    }
}
