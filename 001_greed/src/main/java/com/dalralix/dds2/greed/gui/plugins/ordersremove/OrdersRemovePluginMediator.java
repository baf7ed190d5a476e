/*
 * Holds, in one object, the order-removal plugin, its plugin context, its widget and the UI
 * components of its filter form, each reachable through a matching getter and setter. Fields start
 * null and change only through their setters, which store the given reference unchanged. No method
 * here reads a component's value, links a check box to its input, or acts on orders. Any code
 * holding the mediator therefore shares the same component instances with every other holder.
 */
package com.dalralix.dds2.greed.gui.plugins.ordersremove;

import com.dalralix.api.plugins.IPluginContext;
import com.dalralix.api.plugins.ui.JFButton;
import com.dalralix.api.plugins.ui.JFCheckBox;
import com.dalralix.api.plugins.ui.JFComboBox;
import com.dalralix.api.plugins.ui.JFInstrumentComboBox;
import com.dalralix.api.plugins.ui.JFLabel;
import com.dalralix.api.plugins.ui.JFOrderAmountPanel;
import com.dalralix.api.plugins.ui.JFOrderTimeLimitationPanel;
import com.dalralix.api.plugins.ui.JFPresetsPanel;
import com.dalralix.api.plugins.ui.JFRadioButton;
import com.dalralix.api.plugins.ui.JFTextField;
import com.dalralix.api.plugins.ui.JFToggleButton;
import com.dalralix.api.plugins.widget.IPluginWidget;

/**
 * Has only the implicit no-argument constructor, and no method is synchronized.
 */
public class OrdersRemovePluginMediator {

    /**
     * The plugin this mediator serves. It is null until setPlugin is called.
     */
    private OrdersRemovePlugin plugin;
    private IPluginContext context;
    private IPluginWidget widget;
    private JFPresetsPanel presetsPanel;
    private JFToggleButton linkageButton;
    /**
     * The two radio buttons are held as separate fields. This class does not group them or keep
     * exactly one selected.
     */
    private JFRadioButton orRadioButton;
    private JFRadioButton andRadioButton;
    /**
     * Most filter inputs come as a check box stored beside its input (instrument, side, order,
     * type, comments). The pairing exists only in field order; no code here enables an input from
     * its box.
     */
    private JFCheckBox instrumentCheckBox;
    private JFInstrumentComboBox instrumentComboBox;
    private JFCheckBox sideCheckBox;
    /**
     * Side, order and type combo boxes are typed to String items. This class puts no items in
     * them, so their contents come from whoever builds them.
     */
    private JFComboBox<String> sideComboBox;
    /**
     * Amount and expiration panels have no check box stored beside them in this class.
     */
    private JFOrderAmountPanel amountPanel;
    private JFCheckBox orderCheckBox;
    private JFComboBox<String> orderComboBox;
    private JFCheckBox typeCheckBox;
    private JFComboBox<String> typeComboBox;
    private JFOrderTimeLimitationPanel expirationPanel;
    private JFCheckBox commentsCheckBox;
    private JFTextField commentsTextField;
    /**
     * Output label of the form. This class never sets its text.
     */
    private JFLabel outputLabel;
    /**
     * Button held like the other components, with no listener attached here.
     */
    private JFButton cancelOrdersButton;

    public OrdersRemovePlugin getPlugin() {
        return plugin;
    }

    /**
     * Overwrites any earlier plugin reference, null included, without a check.
     */
    public void setPlugin(OrdersRemovePlugin plugin) {
        this.plugin = plugin;
    }

    public IPluginContext getContext() {
        return context;
    }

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

    public JFToggleButton getLinkageButton() {
        return linkageButton;
    }

    public void setLinkageButton(JFToggleButton linkageButton) {
        this.linkageButton = linkageButton;
    }

    public JFRadioButton getOrRadioButton() {
        return orRadioButton;
    }

    public void setOrRadioButton(JFRadioButton orRadioButton) {
        this.orRadioButton = orRadioButton;
    }

    public JFRadioButton getAndRadioButton() {
        return andRadioButton;
    }

    public void setAndRadioButton(JFRadioButton andRadioButton) {
        this.andRadioButton = andRadioButton;
    }

    public JFCheckBox getInstrumentCheckBox() {
        return instrumentCheckBox;
    }

    public void setInstrumentCheckBox(JFCheckBox instrumentCheckBox) {
        this.instrumentCheckBox = instrumentCheckBox;
    }

    public JFInstrumentComboBox getInstrumentComboBox() {
        return instrumentComboBox;
    }

    public void setInstrumentComboBox(JFInstrumentComboBox instrumentComboBox) {
        this.instrumentComboBox = instrumentComboBox;
    }

    public JFCheckBox getSideCheckBox() {
        return sideCheckBox;
    }

    public void setSideCheckBox(JFCheckBox sideCheckBox) {
        this.sideCheckBox = sideCheckBox;
    }

    public JFComboBox<String> getSideComboBox() {
        return sideComboBox;
    }

    public void setSideComboBox(JFComboBox<String> sideComboBox) {
        this.sideComboBox = sideComboBox;
    }

    public JFOrderAmountPanel getAmountPanel() {
        return amountPanel;
    }

    public void setAmountPanel(JFOrderAmountPanel amountPanel) {
        this.amountPanel = amountPanel;
    }

    public JFCheckBox getOrderCheckBox() {
        return orderCheckBox;
    }

    public void setOrderCheckBox(JFCheckBox orderCheckBox) {
        this.orderCheckBox = orderCheckBox;
    }

    public JFComboBox<String> getOrderComboBox() {
        return orderComboBox;
    }

    public void setOrderComboBox(JFComboBox<String> orderComboBox) {
        this.orderComboBox = orderComboBox;
    }

    public JFCheckBox getTypeCheckBox() {
        return typeCheckBox;
    }

    public void setTypeCheckBox(JFCheckBox typeCheckBox) {
        this.typeCheckBox = typeCheckBox;
    }

    public JFComboBox<String> getTypeComboBox() {
        return typeComboBox;
    }

    public void setTypeComboBox(JFComboBox<String> typeComboBox) {
        this.typeComboBox = typeComboBox;
    }

    public JFOrderTimeLimitationPanel getExpirationPanel() {
        return expirationPanel;
    }

    public void setExpirationPanel(JFOrderTimeLimitationPanel expirationPanel) {
        this.expirationPanel = expirationPanel;
    }

    public JFCheckBox getCommentsCheckBox() {
        return commentsCheckBox;
    }

    public void setCommentsCheckBox(JFCheckBox commentsCheckBox) {
        this.commentsCheckBox = commentsCheckBox;
    }

    public JFTextField getCommentsTextField() {
        return commentsTextField;
    }

    public void setCommentsTextField(JFTextField commentsTextField) {
        this.commentsTextField = commentsTextField;
    }

    public JFLabel getOutputLabel() {
        return outputLabel;
    }

    public void setOutputLabel(JFLabel outputLabel) {
        this.outputLabel = outputLabel;
    }

    public JFButton getCancelOrdersButton() {
        return cancelOrdersButton;
    }

    public void setCancelOrdersButton(JFButton cancelOrdersButton) {
        // Last setter. It stores the button reference as given.
        this.cancelOrdersButton = cancelOrdersButton;
    }
}
