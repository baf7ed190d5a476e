/*
 * Shows a Swing widget holding order-matching criteria (instrument, side, amount, order kind,
 * type, expiration and comments, each with a "consider" flag, plus an OR/AND strategy) and keeps
 * hidden configurable fields in step with those controls. onStart stores the context, builds the
 * widget on the event dispatch thread and listens for "position" changes. onStop tears the widget
 * down and drops that listener. The widget is built by giving a mediator the plugin, context and
 * widget, then letting a builder produce the content panel and a decorator adjust it. A presets
 * panel moves values between controls and fields through extractParameterValue and
 * updateParameterValue, one parameter id per call.
 */
package com.dalralix.dds2.greed.gui.plugins.ordersremove;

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
 * Implements PropertyChangeListener to rebuild the widget when "position" changes, and
 * JFPresetsPanel.IParametersEditor so a presets panel can read and write the hidden fields.
 */
public class OrdersRemovePlugin extends Plugin implements PropertyChangeListener, JFPresetsPanel.IParametersEditor {

    private static final String WIDGET_TITLE = "Orders Remove";

    /**
     * Stored in strategy: extractParameterValue yields STRATEGY_OR when the OR radio button is
     * selected and STRATEGY_AND in every other case.
     */
    static final int STRATEGY_OR = 0;
    static final int STRATEGY_AND = 1;

    /**
     * The side, order and type codes are combo box indices: extract stores getSelectedIndex
     * unchanged and update passes the field to setSelectedIndex, so these values must match each
     * combo box's item order, for example ORDER_TP (2) is the third item.
     */
    static final int SIDE_BUY = 0;
    static final int SIDE_SELL = 1;

    static final int ORDER_ENTRY = 0;
    static final int ORDER_SL = 1;
    static final int ORDER_TP = 2;
    static final int ORDER_BID = 3;
    static final int ORDER_OFFER = 4;

    static final int TYPE_STOP = 0;
    static final int TYPE_LIMIT = 1;

    /**
     * Created in placeControlsOnTab and cleared in removeTab, both run on the event dispatch
     * thread.
     */
    private OrdersRemovePluginMediator mediator;
    private OrdersRemovePluginDecorator decorator;

    /**
     * Set in onStart and cleared in onStop; the error paths of invokeAndWait and of both parameter
     * methods dereference it.
     */
    private IPluginContext context;
    private IPluginWidget widget;
    private PluginWidgetListener widgetListener;

    /**
     * The only visible setting; a change reaches propertyChange, which rebuilds the widget at the
     * new position.
     */
    @Configurable("Position")
    public WidgetProperties.Position position = WidgetProperties.Position.LEFT;

    /**
     * Hidden fields are written only by extractParameterValue and read by updateParameterValue, so
     * they hold the last values exchanged with the presets panel.
     */
    @Configurable(value = "Link with other panels", hidden = true)
    public boolean linkWithOtherPanels = false;
    @Configurable(value = "Strategy", hidden = true)
    public int strategy = STRATEGY_OR;
    @Configurable(value = "Consider Instrument", hidden = true)
    public boolean considerInstrument = true;
    @Configurable(value = "Instrument", hidden = true)
    public Instrument instrument = Instrument.EURUSD;
    @Configurable(value = "Consider Side", hidden = true)
    public boolean considerSide = true;
    @Configurable(value = "Side", hidden = true)
    public int side = SIDE_BUY;
    @Configurable(value = "Consider Amount", hidden = true)
    public boolean considerAmount = true;
    @Configurable(value = "Amount", hidden = true)
    public BigDecimal amount = BigDecimal.valueOf(1000L);
    @Configurable(value = "Consider Order", hidden = true)
    public boolean considerOrder = true;
    @Configurable(value = "Order", hidden = true)
    public int order = ORDER_ENTRY;
    @Configurable(value = "Consider Type", hidden = true)
    public boolean considerType = true;
    @Configurable(value = "Type", hidden = true)
    public int type = TYPE_STOP;
    @Configurable(value = "Consider Expiration", hidden = true)
    public boolean considerExpiration = true;
    @Configurable(value = "Consider Comments", hidden = true)
    public boolean considerComments = true;
    @Configurable(value = "Comments", hidden = true)
    public String comments = "";

    @Override
    public void onStart(final IPluginContext context) throws JFException {
        // Must be stored before placeControlsOnTab, whose runnable calls context.addWidget.
        this.context = context;
        placeControlsOnTab();
        context.addConfigurationChangeListener("position", this);
    }

    @Override
    public void onStop() throws JFException {
        // Runs before context is cleared because the runnable calls context.removeWidget.
        removeTab();
        context.removeConfigurationChangeListener("position", this);
        context = null;
    }

    private void placeControlsOnTab() {
        invokeAndWait(new Runnable() {
            public void run() {
                // Reads position at build time, so a rebuild after a position change places the
                // widget at the new value.
                widget = context.addWidget(WIDGET_TITLE, WidgetProperties.newInstance().position(position));

                // The mediator is fully wired before the builder and decorator receive it.
                mediator = new OrdersRemovePluginMediator();
                mediator.setPlugin(OrdersRemovePlugin.this);
                mediator.setContext(context);
                mediator.setWidget(widget);

                OrdersRemovePluginBuilder builder = new OrdersRemovePluginBuilder(mediator);
                JComponent conetntPanel = builder.build();
                JComponent mainPanel = widget.getContentPanel();
                mainPanel.setLayout(new BorderLayout());
                mainPanel.add(conetntPanel, BorderLayout.CENTER);

                decorator = new OrdersRemovePluginDecorator(mediator);
                decorator.decorate();

                // When the widget closes, widget and listener are cleared before context.stop(),
                // so a later removeTab finds widget null and skips removing them a second time.
                widgetListener = new PluginWidgetListener() {
                    public void onWidgetClose() {
                        widget = null;
                        widgetListener = null;
                        context.stop();
                    }
                };
                widget.addPluginWidgetListener(widgetListener);

                // The content panel was changed after the widget was added, so the layout is
                // refreshed.
                widget.getContentPanel().revalidate();
                widget.getContentPanel().repaint();
            }
        });
    }

    /**
     * Each step is null-guarded, so it runs harmlessly twice in a row or before anything was
     * built; clearing the mediator's plugin reference drops its link back to this object.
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
                    mediator.setPlugin(null);
                    mediator = null;
                }
            }
        });
    }

    /**
     * Runs the task inline on the event dispatch thread, because SwingUtilities.invokeAndWait
     * throws when called from that thread; elsewhere it blocks until the task finishes.
     */
    private void invokeAndWait(final Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the task may not have finished, so fields it sets
                // may still be null.
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                // Prints the exception thrown inside the task when one is attached, otherwise the
                // wrapper itself.
                if (e.getCause() != null) {
                    e.getCause().printStackTrace(context.getConsole().getErr());
                } else {
                    e.printStackTrace(context.getConsole().getErr());
                }
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Any other property is ignored. The rebuild is queued with invokeLater, so both calls
        // then run on the event dispatch thread and their inner invokeAndWait executes directly,
        // removing first so only one widget exists.
        if (evt.getPropertyName().equals("position")) {
            SwingUtilities.invokeLater(() -> {
                removeTab();
                placeControlsOnTab();
            });
        }
    }


    /**
     * Reads the control for one id, stores the value in the matching field and returns it. An
     * unknown id returns curValue unchanged. If reading throws, the assignment is never reached,
     * so curValue is returned unchanged and the error is printed. Example: for "strategy" with the
     * AND button selected, strategy becomes 1 and 1 is returned.
     */
    @Override
    public Object extractParameterValue(String parameterId, Object curValue) {
        try {
            switch (parameterId) {
                case "linkWithOtherPanels": curValue = linkWithOtherPanels = ((JToggleButton)mediator.getLinkageButton().getComponent()).isSelected(); break;
                case "strategy": curValue = strategy = ((JRadioButton)mediator.getOrRadioButton().getComponent()).isSelected() ? STRATEGY_OR : STRATEGY_AND; break;
                case "considerInstrument": curValue = considerInstrument = ((JCheckBox)mediator.getInstrumentCheckBox().getComponent()).isSelected(); break;
                // Unlike the other ids, instrument is read here but never written back by
                // updateParameterValue.
                case "instrument": curValue = instrument = mediator.getInstrumentComboBox().getSelectedInstrument(); break;
                case "considerSide": curValue = considerSide = ((JCheckBox)mediator.getSideCheckBox().getComponent()).isSelected(); break;
                case "side": curValue = side = mediator.getSideComboBox().getComponent().getSelectedIndex(); break;
                case "considerAmount": curValue = considerAmount = mediator.getAmountPanel().isSelected(); break;
                case "amount": curValue = amount = mediator.getAmountPanel().getValueInUnits(); break;
                case "considerOrder": curValue = considerOrder = ((JCheckBox)mediator.getOrderCheckBox().getComponent()).isSelected(); break;
                case "order": curValue = order = mediator.getOrderComboBox().getComponent().getSelectedIndex(); break;
                case "considerType": curValue = considerType = ((JCheckBox)mediator.getTypeCheckBox().getComponent()).isSelected(); break;
                case "type": curValue = type = mediator.getTypeComboBox().getComponent().getSelectedIndex(); break;
                case "considerExpiration": curValue = considerExpiration = mediator.getExpirationPanel().isSelected(); break;
                case "considerComments": curValue = considerComments = ((JCheckBox)mediator.getCommentsCheckBox().getComponent()).isSelected(); break;
                case "comments": curValue = comments = ((JTextField)mediator.getCommentsTextField().getComponent()).getText(); break;
            }
        } catch (Exception e) {
            e.printStackTrace(context.getConsole().getErr());
        }
        return curValue;
    }


    /**
     * newValue is not used: each case pushes the current field value into its control, so the
     * field must already hold the wanted value.
     */
    @Override
    public void updateParameterValue(String parameterId, Object newValue) {
        try {
            switch (parameterId) {
                case "linkWithOtherPanels": ((JToggleButton)mediator.getLinkageButton().getComponent()).setSelected(linkWithOtherPanels); break;
                // Selects only the button for the stored strategy and does not clear the other
                // one.
                case "strategy":
                    if (strategy == STRATEGY_OR) {
                        ((JRadioButton) mediator.getOrRadioButton().getComponent()).setSelected(true);
                    } else {
                        ((JRadioButton) mediator.getAndRadioButton().getComponent()).setSelected(true);
                    }
                    break;
                case "considerInstrument": ((JCheckBox)mediator.getInstrumentCheckBox().getComponent()).setSelected(considerInstrument); break;
                case "considerSide": ((JCheckBox)mediator.getSideCheckBox().getComponent()).setSelected(considerSide); break;
                case "side": mediator.getSideComboBox().getComponent().setSelectedIndex(side); break;
                case "considerAmount": mediator.getAmountPanel().setSelected(considerAmount); break;
                case "amount":
                    // the stored amount is only applied while the stored instrument is selected
                    if (mediator.getInstrumentComboBox().getSelectedInstrument().equals(instrument)) {
                        mediator.getAmountPanel().setValueInUnits(amount);
                    }
                    break;
                case "considerOrder": ((JCheckBox)mediator.getOrderCheckBox().getComponent()).setSelected(considerOrder); break;
                case "order": mediator.getOrderComboBox().getComponent().setSelectedIndex(order); break;
                case "considerType": ((JCheckBox)mediator.getTypeCheckBox().getComponent()).setSelected(considerType); break;
                case "type": mediator.getTypeComboBox().getComponent().setSelectedIndex(type); break;
                case "considerExpiration": mediator.getExpirationPanel().setSelected(considerExpiration); break;
                case "considerComments": ((JCheckBox)mediator.getCommentsCheckBox().getComponent()).setSelected(considerComments); break;
                case "comments": ((JTextField)mediator.getCommentsTextField().getComponent()).setText(comments); break;
                // Falls through to default, so the instrument control is left as is and unknown
                // ids do nothing.
                case "instrument":
                default:
                    break;
            }
        } catch (Exception e) {
            // Errors are printed to the plugin console, and the rest of the control update for
            // this id is skipped.
            e.printStackTrace(context.getConsole().getErr());
        }
    }
}
