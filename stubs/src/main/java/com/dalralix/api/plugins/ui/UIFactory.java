// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.plugins.ui;

import com.dalralix.api.plugins.IPluginContext;
import com.dalralix.api.plugins.widget.IPluginWidget;

import java.awt.Component;
import java.net.URL;

public interface UIFactory {
    JFPanel createPanel();
    JFPanel createPanel(String title);
    JFScrollPane createScrollPane(Component view, int vsbPolicy, int hsbPolicy);
    JFLabel createLabel(String text);
    JFButton createButton(String text, JFButton.ButtonType type);
    JFTextField createTextField();
    <T> JFComboBox<T> createComboBox(Class<T> elementType);
    JFCheckBox createCheckBox(String text);
    JFRadioButton createRadioButton(String text);
    JFToggleButton createToggleButton(URL icon, String tooltipText);
    JFNumberSpinner createNumberSpinner(double value, double minimum, double maximum, double stepSize,
            int maximumFractionDigit);
    JFNumberSpinner createNumberSpinner(int value, int minimum, int maximum, int stepSize);
    JFInstrumentComboBox createInstrumentComboBox();
    JFInstrumentComboBox createInstrumentComboBoxSmall();
    JFOrderAmountPanel createOrderAmountPanel();
    JFPriceSpinner createPriceSpinner();
    JFSlippagePanel createSlippagePanel(String label);
    JFOrderTimeLimitationPanel createOrderTimeLimitationPanel();
    JFPresetsPanel createPresetsPanel(IPluginContext pluginContext, IPluginWidget pluginWidget,
            JFPresetsPanel.IParametersEditor parametersEditor);
}
