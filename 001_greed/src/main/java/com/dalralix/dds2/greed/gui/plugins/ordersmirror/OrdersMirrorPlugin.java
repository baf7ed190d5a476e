/*
 * Hosts a Swing widget inside the plugin platform for setting up mirrored order sets, and keeps
 * its settings in step with a presets panel. onStart builds the widget on the event dispatch
 * thread: it wires a mediator to the plugin, context and widget, builds the content from that
 * mediator, then decorates it. onStop and a widget close undo this through removeTab. A change of
 * the "position" setting tears the widget down and builds it again. The two parameter-editor
 * methods copy values between the public configurable fields and the controls reached through the
 * mediator, so they work only while a mediator exists.
 */
package com.dalralix.dds2.greed.gui.plugins.ordersmirror;

import com.dalralix.api.Configurable;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.plugins.IPluginContext;
import com.dalralix.api.plugins.Plugin;
import com.dalralix.api.plugins.ui.JFPresetsPanel;
import com.dalralix.api.plugins.widget.IPluginWidget;
import com.dalralix.api.plugins.widget.PluginWidgetListener;
import com.dalralix.api.plugins.widget.WidgetProperties;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * Listens for configuration changes so it can move the widget, and acts as the presets editor,
 * with each parameterId matching one configurable field name.
 */
public class OrdersMirrorPlugin extends Plugin implements PropertyChangeListener, JFPresetsPanel.IParametersEditor {

    private static final String WIDGET_TITLE = "Orders Mirror";

    /**
     * Set while the widget exists and cleared by removeTab; every parameter-editor call goes
     * through it to reach the controls.
     */
    private OrdersMirrorPluginMediator mediator;
    private OrdersMirrorPluginDecorator decorator;

    /**
     * Kept for the widget callbacks and error reporting; onStop clears it only after the widget
     * has been removed.
     */
    private IPluginContext context;
    private IPluginWidget widget;
    private PluginWidgetListener widgetListener;

    /**
     * Read only when the widget is created, so a new value takes effect through the rebuild in
     * propertyChange.
     */
    @Configurable("Position")
    public WidgetProperties.Position position = WidgetProperties.Position.LEFT;

    /**
     * The hidden settings below are filled and applied by extractParameterValue and
     * updateParameterValue, one field for each parameterId.
     */
    @Configurable(value = "Link with other panels", hidden = true)
    public boolean linkWithOtherPanels = false;
    // 0 - limit orders, 1 - stop orders
    @Configurable(value = "Strategy", hidden = true)
    public int strategy = 0;
    @Configurable(value = "Instrument", hidden = true)
    public Instrument instrument = Instrument.EURUSD;
    /**
     * Amount is held in units, so the default is 1000 units.
     */
    @Configurable(value = "Amount", hidden = true)
    public BigDecimal firstAmountUnits = BigDecimal.valueOf(1000L);
    @Configurable(value = "Martingale ratio", hidden = true)
    public BigDecimal martingaleRatio = BigDecimal.ONE;
    @Configurable(value = "Golden ratio", hidden = true)
    public boolean goldenRatio = false;
    @Configurable(value = "Mirror", hidden = true)
    public boolean mirror = true;
    @Configurable(value = "One Cancels Other", hidden = true)
    public boolean isOCO = false;
    @Configurable(value = "Number of sets", hidden = true)
    public int numberOfSets = 1;
    @Configurable(value = "Price step", hidden = true)
    public BigDecimal priceStepPips = BigDecimal.valueOf(35L);
    @Configurable(value = "Add Stop Loss", hidden = true)
    public boolean addStopLoss = true;
    @Configurable(value = "Stop Loss", hidden = true)
    public BigDecimal stopLossPips = BigDecimal.valueOf(10L);
    @Configurable(value = "Add Take Profit", hidden = true)
    public boolean addTakeProfit = true;
    @Configurable(value = "Take Profit", hidden = true)
    public BigDecimal takeProfitPips = BigDecimal.valueOf(10L);
    @Configurable(value = "Comments", hidden = true)
    public String comments = "";

    /**
     * The listener is registered only after the widget is built, so a position change never
     * arrives before there is a widget to rebuild.
     */
    public void onStart(final IPluginContext context) throws JFException {
        this.context = context;

        placeControlsOnTab();

        context.addConfigurationChangeListener("position", this);
    }

    /**
     * removeTab needs the context to remove the widget, so the context is cleared only after it
     * runs.
     */
    public void onStop() throws JFException {
        removeTab();
        context.removeConfigurationChangeListener("position", this);
        context = null;
    }

    /**
     * The order matters: the mediator gets the widget before the builder uses it, the content goes
     * into the widget's panel, and the decorator is created last from the same mediator.
     */
    private void placeControlsOnTab() {
        invokeAndWait(new Runnable() {
            public void run() {
                // The current position field decides where the new widget is placed.
                widget = context.addWidget(WIDGET_TITLE, WidgetProperties.newInstance().position(position));

                mediator = new OrdersMirrorPluginMediator();
                mediator.setPlugin(OrdersMirrorPlugin.this);
                mediator.setContext(context);
                mediator.setWidget(widget);
                OrdersMirrorPluginBuilder builder = new OrdersMirrorPluginBuilder(mediator);
                JComponent contentPanel = builder.build();

                JComponent mainPanel = widget.getContentPanel();
                mainPanel.setLayout(new BorderLayout());
                mainPanel.add(contentPanel, BorderLayout.CENTER);

                decorator = new OrdersMirrorPluginDecorator(mediator);
                decorator.decorate();

                // When the user closes the widget, the widget and listener references are cleared
                // before stopping, so a later removeTab skips removing the widget again but still
                // disposes the decorator and mediator.
                widgetListener = new PluginWidgetListener() {
                    public void onWidgetClose() {
                        widget = null;
                        widgetListener = null;
                        context.stop();
                    }
                };
                widget.addPluginWidgetListener(widgetListener);
                // Components are added after the widget exists, so the panel is laid out and
                // painted again to show them.
                widget.getContentPanel().revalidate();
                widget.getContentPanel().repaint();
            }
        });
    }

    /**
     * Each reference is checked and then nulled, so calling this twice, or after the widget was
     * closed, releases only what is still held.
     */
    private void removeTab() {
        invokeAndWait(new Runnable() {
            public void run() {
                if (widget != null) {
                    widget.removePluginWidgetListener(widgetListener);
                    context.removeWidget(widget);
                    widget = null;
                    widgetListener = null;
                }

                if (decorator != null) {
                    decorator.dispose();
                    decorator = null;
                }

                if (mediator != null) {
                    // Drops the mediator's back-reference to this plugin before the mediator
                    // itself is released.
                    mediator.setPlugin(null);
                    mediator = null;
                }
            }
        });
    }

    /**
     * SwingUtilities.invokeAndWait throws an Error when called from the event dispatch thread, so
     * on that thread the task runs directly. An interrupt restores the thread's flag, and the task
     * may then not have run. A failure inside the task is printed to the platform console's error
     * stream, using the underlying cause when there is one.
     */
    private void invokeAndWait(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                if (e.getCause() != null) {
                    e.getCause().printStackTrace(context.getConsole().getErr());
                } else {
                    e.printStackTrace(context.getConsole().getErr());
                }
            }
        }
    }

    /**
     * Reacts only to the "position" key registered in onStart. The rebuild is queued with
     * invokeLater, and because it then runs on the event dispatch thread, removeTab and
     * placeControlsOnTab run their tasks directly.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("position")) {
            SwingUtilities.invokeLater(() -> {
                removeTab();
                placeControlsOnTab();
            });
        }
    }

    /**
     * Reads the control that matches parameterId, stores the value in the field of the same name
     * and returns it. An unknown id returns curValue unchanged. If a lookup throws before the
     * assignment, the error is printed and the incoming curValue is returned.
     */
    public Object extractParameterValue(String parameterId, Object curValue) {
        try {
            switch (parameterId) {
                case "linkWithOtherPanels":
                    curValue = linkWithOtherPanels = ((JToggleButton)mediator.getLinkageButton().getComponent()).isSelected();
                    break;
                case "strategy":
                    // A selected limit-orders button gives 0; anything else gives 1, so with
                    // neither button selected the value is also 1.
                    curValue = strategy = ((JRadioButton)mediator.getLimitOrdersRadioButton().getComponent()).isSelected() ?
                            0 : 1;
                    break;
                case "instrument":
                    curValue = instrument = mediator.getInstrumentComboBox().getSelectedInstrument();
                    break;
                case "firstAmountUnits":
                    curValue = firstAmountUnits = mediator.getFirstOrderAmountPanel().getValueInUnits();
                    break;
                case "martingaleRatio":
                    curValue = martingaleRatio = mediator.getAmountMultiplierSpinner().getLastValidValue();
                    break;
                case "goldenRatio":
                    curValue = goldenRatio = ((JCheckBox)mediator.getGoldenRatioCheckBox().getComponent()).isSelected();
                    break;
                case "mirror":
                    curValue = mirror = ((JCheckBox)mediator.getMirrorCheckBox().getComponent()).isSelected();
                    break;
                case "isOCO":
                    curValue = isOCO = ((JCheckBox)mediator.getOneCancelsOtherCheckBox().getComponent()).isSelected();
                    break;
                case "numberOfSets":
                    // The spinner's value is read as an int to match the field type.
                    curValue = numberOfSets = mediator.getNumberOfSetsSpinner().getIntValue();
                    break;
                case "priceStepPips":
                    curValue = priceStepPips = mediator.getPriceStepSpinner().getLastValidValue();
                    break;
                case "addStopLoss":
                    curValue = addStopLoss = ((JCheckBox)mediator.getStopLossCheckBox().getComponent()).isSelected();
                    break;
                case "stopLossPips":
                    curValue = stopLossPips = mediator.getStopLossSpinner().getLastValidValue();
                    break;
                case "addTakeProfit":
                    curValue = addTakeProfit = ((JCheckBox)mediator.getTakeProfitCheckBox().getComponent()).isSelected();
                    break;
                case "takeProfitPips":
                    curValue = takeProfitPips = mediator.getTakeProfitSpinner().getLastValidValue();
                    break;
                case "comments":
                    curValue = comments = ((JTextField)mediator.getCommentsTextField().getComponent()).getText();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace(context.getConsole().getErr());
        }

        return curValue;
    }

    /**
     * newValue is not read here; each control is set from the matching field, so that field must
     * already hold the value to apply.
     */
    public void updateParameterValue(String parameterId, Object newValue) {
        try {
            switch (parameterId) {
                case "linkWithOtherPanels":
                    ((JToggleButton)mediator.getLinkageButton().getComponent()).setSelected(linkWithOtherPanels);
                    break;
                case "strategy":
                    // Only 0 selects limit orders; any other number selects the stop-orders
                    // button.
                    if (strategy == 0) {
                        ((JRadioButton)mediator.getLimitOrdersRadioButton().getComponent()).setSelected(true);
                    } else {
                        ((JRadioButton)mediator.getStopOrdersRadioButton().getComponent()).setSelected(true);
                    }
                    break;
                // The instrument setting is not pushed to the combo box; it is only compared
                // against in the amount case below.
                case "instrument":
                    break;
                case "firstAmountUnits":
                    // The amount is applied only when the combo box already shows the stored
                    // instrument. For example, a stored EURUSD amount is left unapplied while
                    // another instrument is selected.
                    if (mediator.getInstrumentComboBox().getSelectedInstrument().equals(instrument)) {
                        mediator.getFirstOrderAmountPanel().setValueInUnits(firstAmountUnits);
                    }
                    break;
                case "martingaleRatio":
                    mediator.getAmountMultiplierSpinner().setValue(martingaleRatio);
                    break;
                case "goldenRatio":
                    ((JCheckBox)mediator.getGoldenRatioCheckBox().getComponent()).setSelected(goldenRatio);
                    break;
                case "mirror":
                    ((JCheckBox)mediator.getMirrorCheckBox().getComponent()).setSelected(mirror);
                    break;
                case "isOCO":
                    ((JCheckBox)mediator.getOneCancelsOtherCheckBox().getComponent()).setSelected(isOCO);
                    break;
                case "numberOfSets":
                    mediator.getNumberOfSetsSpinner().setValue(numberOfSets);
                    break;
                case "priceStepPips":
                    mediator.getPriceStepSpinner().setValue(priceStepPips);
                    break;
                case "addStopLoss":
                    ((JCheckBox)mediator.getStopLossCheckBox().getComponent()).setSelected(addStopLoss);
                    break;
                case "stopLossPips":
                    mediator.getStopLossSpinner().setValue(stopLossPips);
                    break;
                case "addTakeProfit":
                    ((JCheckBox)mediator.getTakeProfitCheckBox().getComponent()).setSelected(addTakeProfit);
                    break;
                case "takeProfitPips":
                    mediator.getTakeProfitSpinner().setValue(takeProfitPips);
                    break;
                case "comments":
                    ((JTextField)mediator.getCommentsTextField().getComponent()).setText(comments);
                    break;
            }
        } catch (Exception e) {
            // Errors are printed and the call returns, and because each call handles one
            // parameterId, the other parameters are still applied.
            e.printStackTrace(context.getConsole().getErr());
        }
    }
}
