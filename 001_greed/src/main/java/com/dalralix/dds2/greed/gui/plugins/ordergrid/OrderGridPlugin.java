/*
 * Shows an order-grid widget for a trading plugin and keeps its hidden configurable fields in step
 * with the widget's Swing controls. onStart stores the context, builds the widget on the event
 * dispatch thread through a mediator, builder and decorator, then listens for changes to
 * "position". A position change tears the widget down and rebuilds it, and onStop tears it down
 * for good. The presets-editor methods, keyed by field name, either read a control into its field
 * or write a field into its control. Closing the widget stops the plugin through the context.
 */
package com.dalralix.dds2.greed.gui.plugins.ordergrid;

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
 * The widget, listener, mediator and decorator fields are set on the event dispatch thread by
 * placeControlsOnTab and cleared by removeTab or by the close listener. context is set only from
 * onStart until the end of onStop.
 */
public class OrderGridPlugin extends Plugin implements PropertyChangeListener, JFPresetsPanel.IParametersEditor {

    private static final String WIDGET_TITLE = "Orders Grid";

    /**
     * Gives the decorator and the parameter methods below access to the built controls. It is null
     * before the first build and after removeTab; the parameter methods' catch blocks print the
     * exception this raises.
     */
    private OrderGridPluginMediator mediator;
    private OrderGridPluginDecorator decorator;
    private IPluginContext context;

    private IPluginWidget widget;
    private PluginWidgetListener widgetListener;
    
    /**
     * The only configurable field not marked hidden, and the only one with a change listener; each
     * widget build passes its current value to addWidget.
     */
    @Configurable("Position")
    public WidgetProperties.Position position = WidgetProperties.Position.LEFT;
    @Configurable(value = "Link with other panels", hidden = true)
    public boolean linkWithOtherPanels = false;
    /**
     * updateParameterValue treats any value other than 0 as stop orders.
     */
    @Configurable(value = "Strategy", hidden = true)
    public int strategy = 0;
    @Configurable(value = "Instrument", hidden = true)
    public Instrument instrument = Instrument.EURUSD;
    @Configurable(value = "Amount", hidden = true)
    public BigDecimal firstAmountUnits = BigDecimal.valueOf(1000);
    @Configurable(value = "Martingale ratio", hidden = true)
    public BigDecimal martingaleRatio = BigDecimal.ONE;
    @Configurable(value = "Golden ratio", hidden = true)
    public boolean goldenRatio = false;
    @Configurable(value = "Number of orders", hidden = true)
    public int numberOfOrders = 1;
    @Configurable(value = "Price step", hidden = true)
    public BigDecimal priceStepPips = BigDecimal.valueOf(35);
    @Configurable(value = "Add Stop Loss", hidden = true)
    public boolean addStopLoss = true;
    @Configurable(value = "Stop Loss", hidden = true)
    public BigDecimal stopLossPips = BigDecimal.valueOf(10);
    @Configurable(value = "Add Take Profit", hidden = true)
    public boolean addTakeProfit = true;
    @Configurable(value = "Take Profit", hidden = true)
    public BigDecimal takeProfitPips = BigDecimal.valueOf(10);
    @Configurable(value = "Place all at the farthest", hidden = true)
    public boolean placeAllAtFarthest = false;
    @Configurable(value = "Comments", hidden = true)
    public String comments = "";

    @Override
    public void onStart(IPluginContext context) throws JFException {
        this.context = context;
        placeControlsOnTab();
        context.addConfigurationChangeListener("position", this);
    }

    @Override
    public void onStop() throws JFException {
        // removeTab runs synchronously through invokeAndWait, so the widget is gone before the
        // listener is dropped and context becomes null.
        removeTab();
        context.removeConfigurationChangeListener("position", this);
        this.context = null;
    }

    private void placeControlsOnTab() {
        // Blocks until the build finishes, so onStart and a rebuild return only after the widget
        // fields are set, unless the build throws and the error is printed.
        invokeAndWait(new Runnable() {

            @Override
            public void run() {
                // position is read here at build time, which is how a rebuild after a position
                // change places the widget at the new value.
                widget = context.addWidget(WIDGET_TITLE, WidgetProperties.newInstance().position(position));
                
                // The mediator is fully wired before the builder and decorator receive it, since
                // both are constructed from it.
                mediator = new OrderGridPluginMediator();
                mediator.setPlugin(OrderGridPlugin.this);
                mediator.setContext(context);
                mediator.setWidget(widget);
                
                OrderGridPluginBuilder builder = new OrderGridPluginBuilder(mediator);
                JComponent contentPanel = builder.build();

                JComponent mainPanel = widget.getContentPanel();
                // Replacing the content panel's layout with BorderLayout makes the built panel,
                // added at CENTER, fill the widget.
                mainPanel.setLayout(new BorderLayout());
                mainPanel.add(contentPanel, BorderLayout.CENTER);
                
                // Decorated after the content is built and added, so the decorator sees the
                // controls the builder created.
                decorator = new OrderGridPluginDecorator(mediator);
                decorator.decorate();

                // The fields are cleared before context.stop(), so a removeTab that runs
                // afterwards finds widget null and skips unregistering and removing it a second
                // time.
                widgetListener = new PluginWidgetListener() {

                    @Override
                    public void onWidgetClose() {
                        widget = null;
                        widgetListener = null;
                        context.stop();
                    }
                    
                };
                widget.addPluginWidgetListener(widgetListener);

                // Revalidate and repaint so the newly added content is laid out and shown.
                widget.getContentPanel().revalidate();
                widget.getContentPanel().repaint();
            }
            
        });
    }

    private void removeTab() {
        invokeAndWait(new Runnable() {
            
            @Override
            public void run() {
                // Each part is checked for null, so a second call, or a call after the close
                // listener ran, does nothing for parts already cleared.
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
                    // Drops the mediator's reference back to this plugin before the mediator
                    // itself is released.
                    mediator.setPlugin(null);
                    mediator = null;
                }
            }
            
        });
    }

    /**
     * SwingUtilities.invokeAndWait throws an Error when called on the event dispatch thread, so on
     * that thread the runnable runs directly.
     */
    private void invokeAndWait(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (InterruptedException ex) {
                // Restores the interrupt flag; the runnable may not have run, so the widget fields
                // may be unchanged.
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException ex) {
                // Prints the exception the runnable threw, or the wrapper if it has no cause, to
                // the platform console's error stream.
                if (ex.getCause() != null) {
                    ex.getCause().printStackTrace(context.getConsole().getErr());
                } else {
                    ex.printStackTrace(context.getConsole().getErr());
                }
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("position")) {
            // Deferred to the event dispatch thread, where removeTab and placeControlsOnTab both
            // run their work directly and in that order.
            SwingUtilities.invokeLater(() -> {
                removeTab();
                placeControlsOnTab();
            });
        }
    }

    @Override
    public Object extractParameterValue(String parameterId, Object curValue) {
        try {
            switch (parameterId) {
                case "linkWithOtherPanels":
                    curValue = linkWithOtherPanels = ((JToggleButton)mediator.getLinkageButton().getComponent()).isSelected();
                    break;
                case "strategy":
                    // 0 = limit orders, 1 = stop orders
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
                    // The spinner's last valid value is used, so text that is still being typed
                    // and does not parse is not stored.
                    curValue = martingaleRatio = mediator.getAmountMultiplierSpinner().getLastValidValue();
                    break;
                case "goldenRatio":
                    curValue = goldenRatio = ((JCheckBox)mediator.getGoldenRatioCheckBox().getComponent()).isSelected();
                    break;
                case "numberOfOrders":
                    curValue = numberOfOrders = mediator.getNumberOfOrdersSpinner().getIntValue();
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
                case "placeAllAtFarthest":
                    curValue = placeAllAtFarthest = ((JCheckBox)mediator.getPlaceAllAtFarthestCheckBox().getComponent()).isSelected();
                    break;
                case "comments":
                    curValue = comments = ((JTextField)mediator.getCommentsTextField().getComponent()).getText();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace(context.getConsole().getErr());
        }

        return curValue;
    }

    @Override
    public void updateParameterValue(String parameterId, Object newValue) {
        try {
            switch (parameterId) {
                case "linkWithOtherPanels":
                    ((JToggleButton)mediator.getLinkageButton().getComponent()).setSelected(linkWithOtherPanels);
                    break;
                case "strategy":
                    if (strategy == 0) {
                        ((JRadioButton)mediator.getLimitOrdersRadioButton().getComponent()).setSelected(true);
                    } else {
                        ((JRadioButton)mediator.getStopOrdersRadioButton().getComponent()).setSelected(true);
                    }
                    break;
                case "instrument":
                    // The instrument control is not changed here; the field is only compared
                    // against it in the amount case.
                    break;
                case "firstAmountUnits":
                    // The amount is applied only while the combo box shows the same instrument as
                    // the field, since the amount panel's units depend on the selected instrument.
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
                case "numberOfOrders":
                    mediator.getNumberOfOrdersSpinner().setValue(numberOfOrders);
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
                case "placeAllAtFarthest":
                    ((JCheckBox)mediator.getPlaceAllAtFarthestCheckBox().getComponent()).setSelected(placeAllAtFarthest);
                    break;
                case "comments":
                    ((JTextField)mediator.getCommentsTextField().getComponent()).setText(comments);
                    break;
            }
        } catch (Exception ex) {
            // Errors, including a null mediator before the first build, are printed to the
            // platform console rather than passed to the caller.
            ex.printStackTrace(context.getConsole().getErr());
        }
    }
}
