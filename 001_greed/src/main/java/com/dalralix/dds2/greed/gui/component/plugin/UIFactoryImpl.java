/*
 * A singleton factory for the plugin UIFactory, created on first use. Each create method returns a
 * new adapter instance with its own Swing component. Overloads that take an icon URL wrap it in a
 * ResizableIcon first and otherwise build the same adapter as the Icon overloads.
 * createScrollPanel returns exactly what createScrollPane(view) returns.
 */
package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.plugins.IPluginContext;
import com.dalralix.api.plugins.ui.JFButton;
import com.dalralix.api.plugins.ui.JFCheckBox;
import com.dalralix.api.plugins.ui.JFComboBox;
import com.dalralix.api.plugins.ui.JFInstrumentComboBox;
import com.dalralix.api.plugins.ui.JFLabel;
import com.dalralix.api.plugins.ui.JFMenuItem;
import com.dalralix.api.plugins.ui.JFNumberSpinner;
import com.dalralix.api.plugins.ui.JFOrderAmountPanel;
import com.dalralix.api.plugins.ui.JFOrderTimeLimitationPanel;
import com.dalralix.api.plugins.ui.JFPanel;
import com.dalralix.api.plugins.ui.JFPopupMenu;
import com.dalralix.api.plugins.ui.JFPresetsPanel;
import com.dalralix.api.plugins.ui.JFPriceSpinner;
import com.dalralix.api.plugins.ui.JFRadioButton;
import com.dalralix.api.plugins.ui.JFScrollPane;
import com.dalralix.api.plugins.ui.JFSlippagePanel;
import com.dalralix.api.plugins.ui.JFTable;
import com.dalralix.api.plugins.ui.JFTextField;
import com.dalralix.api.plugins.ui.JFToggleButton;
import com.dalralix.api.plugins.ui.UIFactory;
import com.dalralix.api.plugins.widget.IPluginWidget;
import com.dalralix.ui.laf.ResizableIcon;

import java.awt.Component;
import java.math.BigDecimal;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.table.TableModel;

public class UIFactoryImpl implements UIFactory {
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static UIFactoryImpl instance;

    /**
     * The constructor is private, so outside code can obtain the factory only through this method.
     */
    public static UIFactoryImpl getInstance() {
        if (instance == null) {
            instance = new UIFactoryImpl();
        }
        return instance;
    }

    private UIFactoryImpl() {
    }

    @Override
    public JFPanel createPanel() {
        return new JFPanelImpl();
    }

    @Override
    public JFPanel createPanel(String title) {
        return new JFPanelImpl(title);
    }

    public JFScrollPane createScrollPanel(Component view) {
        // Differs from createScrollPane(view) only in name: it calls that method and returns its
        // result.
        return createScrollPane(view);
    }

    public JFScrollPane createScrollPane(Component view) {
        return new JFScrollPaneImpl(view);
    }

    @Override
    public JFScrollPane createScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        return new JFScrollPaneImpl(view, vsbPolicy, hsbPolicy);
    }

    public JFTable createTable() {
        return new JFTableImpl();
    }

    public JFTable createTable(TableModel model) {
        return new JFTableImpl(model);
    }

    public JFPopupMenu createPopupMenu() {
        return new JFPopupMenuImpl();
    }

    public JFMenuItem createMenuItem(String text) {
        return new JFMenuItemImpl(text);
    }

    public JFMenuItem createMenuItem(String text, Icon icon) {
        return new JFMenuItemImpl(text, icon);
    }

    public JFMenuItem createMenuItem(String text, URL icon) {
        // The URL is wrapped in a ResizableIcon, and the result is the same adapter the Icon
        // overload builds.
        return new JFMenuItemImpl(text, new ResizableIcon(icon));
    }

    @Override
    public JFLabel createLabel(String text) {
        return new JFLabelImpl(text);
    }

    public JFButton createButton(String text) {
        return new JFButtonImpl(text);
    }

    @Override
    public JFButton createButton(String text, JFButton.ButtonType type) {
        return new JFButtonImpl(text, type);
    }

    @Override
    public JFTextField createTextField() {
        return new JFTextFieldImpl();
    }

    @Override
    public <T> JFComboBox<T> createComboBox(Class<T> elementType) {
        // elementType only fixes the generic type for the caller; it is not passed to the combo
        // box.
        return new JFComboBoxImpl<>();
    }

    @Override
    public JFCheckBox createCheckBox(String text) {
        return new JFCheckBoxImpl(text);
    }

    @Override
    public JFRadioButton createRadioButton(String text) {
        return new JFRadioButtonImpl(text);
    }

    public JFToggleButton createToggleButton(Icon icon) {
        return new JFToggleButtonImpl(icon);
    }

    public JFToggleButton createToggleButton(URL icon) {
        return new JFToggleButtonImpl(new ResizableIcon(icon));
    }

    public JFToggleButton createToggleButton(Icon icon, String tooltipText) {
        return new JFToggleButtonImpl(icon, tooltipText);
    }

    @Override
    public JFToggleButton createToggleButton(URL icon, String tooltipText) {
        return new JFToggleButtonImpl(new ResizableIcon(icon), tooltipText);
    }

    /**
     * The numeric overloads are chosen by Java's overload rules. For example,
     * createNumberSpinner(1, 0, 10, 1) picks the int version, while createNumberSpinner(1.5, 0,
     * 10, 1) widens the ints and picks this double version.
     */
    public JFNumberSpinner createNumberSpinner(double value, double minimum, double maximum,
            double stepSize) {
        return new JFNumberSpinnerImpl(value, minimum, maximum, stepSize);
    }

    @Override
    public JFNumberSpinner createNumberSpinner(double value, double minimum, double maximum,
            double stepSize, int maximumFractionDigit) {
        // Same as the four-argument double overload, plus a limit on the number of fraction
        // digits.
        return new JFNumberSpinnerImpl(value, minimum, maximum, stepSize, maximumFractionDigit);
    }

    public JFNumberSpinner createNumberSpinner(long value, long minimum, long maximum, long stepSize) {
        return new JFNumberSpinnerImpl(value, minimum, maximum, stepSize);
    }

    @Override
    public JFNumberSpinner createNumberSpinner(int value, int minimum, int maximum, int stepSize) {
        return new JFNumberSpinnerImpl(value, minimum, maximum, stepSize);
    }

    public JFNumberSpinner createNumberSpinner(BigDecimal value, BigDecimal minimum, BigDecimal maximum,
            BigDecimal stepSize) {
        return new JFNumberSpinnerImpl(value, minimum, maximum, stepSize);
    }

    @Override
    public JFInstrumentComboBox createInstrumentComboBox() {
        // The regular and small instrument combo boxes are separate implementation classes.
        return new JFInstrumentComboBoxImpl();
    }

    @Override
    public JFInstrumentComboBox createInstrumentComboBoxSmall() {
        return new JFInstrumentComboBoxSmallImpl();
    }

    @Override
    public JFOrderAmountPanel createOrderAmountPanel() {
        return new JFOrderAmountPanelImpl();
    }

    @Override
    public JFPriceSpinner createPriceSpinner() {
        return new JFPriceSpinnerImpl();
    }

    @Override
    public JFSlippagePanel createSlippagePanel(String label) {
        return new JFSlippagePanelImpl(label);
    }

    @Override
    public JFOrderTimeLimitationPanel createOrderTimeLimitationPanel() {
        return new JFOrderTimeLimitationPanelImpl();
    }

    @Override
    public JFPresetsPanel createPresetsPanel(IPluginContext pluginContext, IPluginWidget pluginWidget,
            JFPresetsPanel.IParametersEditor parametersEditor) {
        // Can throw IllegalStateException when no plugin bean is found for the widget, because the
        // JFPresetsPanelImpl constructor throws it in that case.
        return new JFPresetsPanelImpl(pluginContext, pluginWidget, parametersEditor);
    }
}
