/*
 * Shows an instant-order widget in a plugin tab and keeps it in step with the plugin's
 * configurable settings. onStart builds the tab on the Swing event thread. The mediator it creates
 * is handed to both the content builder and the decorator. Afterwards onStart subscribes to
 * "isAutoColumnWidth" and "position" changes: a width change is passed to the mediator's market
 * depth panel, and a position change tears the tab down and builds it again. onStop removes the
 * tab, disposes the decorator, detaches the mediator and unsubscribes.
 */
package com.dalralix.dds2.greed.gui.plugins.instant;

import com.dalralix.api.Configurable;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.plugins.IPluginContext;
import com.dalralix.api.plugins.Plugin;
import com.dalralix.api.plugins.widget.IPluginWidget;
import com.dalralix.api.plugins.widget.PluginWidgetListener;
import com.dalralix.api.plugins.widget.WidgetProperties;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMode;
import com.dalralix.dds2.greed.gui.component.widget.instant.builder.InstantOrderWidgetBuilder;
import com.dalralix.dds2.greed.gui.plugins.instant.decorator.InstantOrderPluginDecorator;
import com.dalralix.dds2.greed.gui.plugins.instant.mediator.InstantOrderPluginMediator;
import com.dalralix.dds2.greed.util.GridBagLayoutHelper;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstantOrderPlugin extends Plugin implements PropertyChangeListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(InstantOrderPlugin.class);

    private InstantOrderPluginDecorator decorator;
    private InstantOrderPluginMediator mediator;
    /**
     * Hidden setting that starts at EURUSD; setInstrument changes it only for a different,
     * non-null instrument.
     */
    @Configurable(value = "Selected Instrument", hidden = true)
    public Instrument instrument = Instrument.EURUSD;
    private IPluginContext context;
    private IPluginWidget widget;
    private PluginWidgetListener widgetListener;
    private final String widgetTitle = "tab.header.instant.order";


    @Configurable(value = "Automatic column width for table")
    public boolean isAutoColumnWidth = true;
    /**
     * Read each time the tab is built, which is why a change to it rebuilds the whole tab.
     */
    @Configurable(value = "Position")
    public WidgetProperties.Position position = WidgetProperties.Position.LEFT;
    @Configurable(value = "Tick button color mode", hidden = true)
    public TickButtonColorMode tickButtonColorMode = TickButtonColorMode.MODE_6;


    /**
     * @see com.dalralix.api.plugins.Plugin#onStart(IPluginContext)
     */
    @Override
    public void onStart(IPluginContext context) throws JFException {
        // Must be stored before placeControlsOnTab, because the Runnable reads the context field.
        this.context = context;
        placeControlsOnTab();
        // Registered after the tab is built, so the first change event finds a mediator in place.
        context.addConfigurationChangeListener("isAutoColumnWidth", this);
        context.addConfigurationChangeListener("position", this);
    }

    private void placeControlsOnTab() {
        // Runs synchronously on the event thread. If that fails, the error is only logged and
        // onStart still returns, possibly with no widget.
        invokeAndWait(new Runnable() {
            @Override
            public void run() {
                //construct tab
                widget = context.addWidget(LocalizationManager.getText("tab.header.instant.order"), WidgetProperties.newInstance().position(position));
                // The mediator is created before buildContentPanel because the builder and the
                // decorator both take it. It starts with group id 0.
                mediator = new InstantOrderPluginMediator();
                mediator.setPlugin(InstantOrderPlugin.this);
                mediator.setContext(context);
                mediator.setGroupId(0L);
                JComponent mainPanel = widget.getContentPanel();
                mainPanel.setLayout(new BorderLayout());

                //place content on tab
                JComponent contentPanel = buildContentPanel();

                JComponent wrapperPanel = new TransparentPanel();
                wrapperPanel.setLayout(new GridBagLayout());

                // One constraints object is reused for all three cells.
                GridBagConstraints gbc = new GridBagConstraints();

                /**
                 * INFO: Added the next strips to let instant order widget to be
                 * located in center of the frame
                 */
                GridBagLayoutHelper.add(0, 0, 1.0, 0.1, 1, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL,
                    GridBagConstraints.CENTER, gbc, wrapperPanel, Box.createHorizontalGlue());
                GridBagLayoutHelper.add(1, 0, 0.0, 0.1, 1, 1, 0, 0, 0, 0, GridBagConstraints.VERTICAL,
                    GridBagConstraints.NORTH, gbc, wrapperPanel, contentPanel);
                GridBagLayoutHelper.add(2, 0, 1.0, 0.1, 1, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL,
                    GridBagConstraints.CENTER, gbc, wrapperPanel, Box.createHorizontalGlue());

                mainPanel.add(wrapperPanel, BorderLayout.CENTER);

                //decorate plugin
                decorator = new InstantOrderPluginDecorator();
                // Decoration runs after the content panel has been built from the same mediator.
                decorator.decorate(mediator);

                //add listener that will discard tab header resources
                widgetListener = new PluginWidgetListener() {
                    @Override
                    public void onWidgetClose() {
                        //discard resources
                        widget = null;
                        widgetListener = null;

                        context.stop();
                    }
                };

                widget.addPluginWidgetListener(widgetListener);
            }
        });
    }

    /**
     * On the event thread the Runnable runs directly, because SwingUtilities.invokeAndWait throws
     * an Error when called from that thread. Anywhere else the caller blocks until it finishes,
     * and any exception is logged rather than rethrown.
     */
    private void invokeAndWait(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    private JComponent buildContentPanel() {
        InstantOrderWidgetBuilder builder = new InstantOrderWidgetBuilder();
        return builder.build(mediator);

    }

    /**
     * Null and equal instruments are ignored, so setInstrument(null) keeps the previous value.
     */
    public void setInstrument(Instrument instrument) {
        if (instrument != null && instrument.equals(this.instrument) || instrument == null)
            return;

        this.instrument = instrument;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    /**
     * @see com.dalralix.api.plugins.Plugin#onStop()
     **/
    public void onStop() throws JFException {
        // The tab is removed before the listeners are detached.
        removeTab();
        context.removeConfigurationChangeListener("isAutoColumnWidth", this);
        context.removeConfigurationChangeListener("position", this);
    }

    private void removeTab() {
        invokeAndWait(new Runnable() {
            @Override
            public void run() {
                //close tab
                if (widget != null) {
                    // The listener is detached first so that any close notification from this
                    // removal does not reach onWidgetClose and call context.stop.
                    widget.removePluginWidgetListener(widgetListener);
                    context.removeWidget(widget);
                    widget = null;
                    widgetListener = null;
                }

                //discard resources
                if (decorator != null) {
                    decorator.dispose();
                    decorator = null;
                }

                if (mediator != null) {
                    // Cuts the mediator's back-reference to this plugin before it is dropped.
                    mediator.setPlugin(null);
                    mediator = null;
                }
            }
        });
    }

    public TickButtonColorMode getTickButtonColorMode() {
        return tickButtonColorMode;
    }

    public void setTickButtonColorMode(TickButtonColorMode tickButtonColorMode) {
        this.tickButtonColorMode = tickButtonColorMode;
    }

    public boolean isAutoColumnWidth() {
        return isAutoColumnWidth;
    }

    public void setAutoColumnWidth(boolean autoColumnWidth) {
        isAutoColumnWidth = autoColumnWidth;
    }


    /**
     * Both keys registered in onStart arrive here; any other property name is ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("isAutoColumnWidth")) {
            if (mediator != null) {
                // The flag is inverted: turning automatic width on (true) calls
                // setWidthAdjustedByUser(false). Events that arrive while no tab exists are
                // skipped.
                mediator.getMarketDepthPanel().setWidthAdjustedByUser(!(Boolean) evt.getNewValue());
            }
        } else if (evt.getPropertyName().equals("position")) {
            // Disposes the old widget, decorator and mediator, then builds new ones at the current
            // position. The configuration listeners stay registered.
            removeTab();
            placeControlsOnTab();
        }
    }
}
