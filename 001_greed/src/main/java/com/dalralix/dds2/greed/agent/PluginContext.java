/*
 * Adapts one running plugin to the platform. Trading calls (engine, history, console, account,
 * subscriptions, tasks) are forwarded to the IContext it was built with. Tab requests go through a
 * plugin user interface looked up at call time, and each request carries the plugin's service id.
 * Parameter listeners are stored in the map handed in by the creator, one copy-on-write list per
 * parameter name, so the owner of that map can fire them. The object doubles as the JFUtils that
 * getUtils returns, and each tab it opens is wrapped in a PluginWidget that passes the platform's
 * close events to the plugin's listeners.
 */
package com.dalralix.dds2.greed.agent;

import com.dalralix.api.IAccount;
import com.dalralix.api.IChart;
import com.dalralix.api.IConsole;
import com.dalralix.api.IContext;
import com.dalralix.api.ICurrency;
import com.dalralix.api.IEngine;
import com.dalralix.api.IHistory;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.JFUtils;
import com.dalralix.api.impl.connect.plugin.IPluginUserInterface;
import com.dalralix.api.plugins.IPluginContext;
import com.dalralix.api.plugins.ui.UIFactory;
import com.dalralix.api.plugins.widget.IPluginWidget;
import com.dalralix.api.plugins.widget.PluginWidgetListener;
import com.dalralix.api.plugins.widget.WidgetProperties;
import com.dalralix.charts.main.DDSChartsControllerImpl;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.service.handler.widget.WidgetEventAdapter;
import com.dalralix.ui.components.panel.ApiReferencedJPanel;

import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * What a running plugin works with: the trading context of its process, tabs of the platform's
 * window (through the plugin user interface) and the listeners of its parameters.
 */
class PluginContext implements IPluginContext, JFUtils {

    private final IContext context;
    /**
     * The map is not copied, so it is shared with the creator. It is keyed by parameter name, and
     * its lists are CopyOnWriteArrayList, so adding or removing here does not disturb an iteration
     * over the same list.
     */
    private final Map<String, List<PropertyChangeListener>> configurationListeners;
    /**
     * stop() runs this as is, on the caller's thread; what stopping means is decided by whoever
     * built this context.
     */
    private final Runnable stop;
    /**
     * Passed with every tab call; removeWidget must send the same id that addWidget used, or the
     * tab is not found.
     */
    private final int serviceId;

    PluginContext(IContext context, Map<String, List<PropertyChangeListener>> configurationListeners, Runnable stop,
            int serviceId) {
        this.context = context;
        this.serviceId = serviceId;
        this.configurationListeners = configurationListeners;
        this.stop = stop;
    }

    /**
     * Resolves the interface on every call instead of caching it. The registered plugin interface
     * comes first, and failing that, the GUI manager of a JForex layout of the client form. When
     * neither exists, for example with no client form or with a layout of another kind, this
     * throws IllegalStateException, so every tab and UI-factory call fails at once.
     */
    private static IPluginUserInterface userInterface() {
        IPluginUserInterface userInterface = GreedContext.getPluginUserInterface();
        Object gui = GreedContext.get(GreedContext.CLIENT_GUI);
        if (userInterface == null && gui instanceof ClientForm
                && ((ClientForm) gui).getLayoutManager() instanceof JForexClientFormLayoutManager) {
            // the window's plugin tabs are made on the first plugin's demand
            userInterface = ((JForexClientFormLayoutManager) ((ClientForm) gui).getLayoutManager()).getIGUIManager();
        }
        if (userInterface == null) {
            throw new IllegalStateException("The platform window is not open");
        }
        return userInterface;
    }

    @Override
    public IPluginWidget addWidget(String title, WidgetProperties properties) {
        IPluginUserInterface ui = userInterface();
        // the service id ties the tab to the plugin's bean (its presets panel finds the bean by it)
        ApiReferencedJPanel panel = properties.getPosition() == WidgetProperties.Position.MAIN ? ui.getMainTab(title, serviceId)
                : properties.getPosition() == WidgetProperties.Position.LEFT ? ui.getLeftTab(title, serviceId)
                : ui.getBottomTab(title, serviceId);
        // The title becomes the widget's key, which removeWidget passes back. Any position other
        // than MAIN or LEFT, null included, gives a bottom tab, matching removeWidget's else
        // branch.
        return new PluginWidget(title, properties.getPosition(), panel);
    }

    @Override
    public void removeWidget(IPluginWidget widget) {
        // Only widgets made by addWidget are accepted; any other IPluginWidget fails here with
        // ClassCastException.
        PluginWidget pluginWidget = (PluginWidget) widget;
        IPluginUserInterface ui = userInterface();
        if (pluginWidget.position == WidgetProperties.Position.MAIN) {
            ui.removeMainTab(pluginWidget.key, serviceId);
        } else if (pluginWidget.position == WidgetProperties.Position.LEFT) {
            ui.removeLeftTab(pluginWidget.key, serviceId);
        } else {
            ui.removeBottomTab(pluginWidget.key, serviceId);
        }
    }

    @Override
    public void addConfigurationChangeListener(String parameter, PropertyChangeListener listener) {
        // The list for a parameter is created with its first listener. Adding the same listener
        // twice keeps two entries, so it is called twice.
        configurationListeners.computeIfAbsent(parameter, p -> new CopyOnWriteArrayList<>()).add(listener);
    }

    @Override
    public void removeConfigurationChangeListener(String parameter, PropertyChangeListener listener) {
        // An unknown parameter is a no-op. List.remove drops only the first occurrence, and an
        // emptied list stays in the map.
        List<PropertyChangeListener> listeners = configurationListeners.get(parameter);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void stop() {
        stop.run();
    }

    @Override
    public boolean isAutoTradingAllowed() {
        // Answers from static CommonContext state, so every plugin context gets the same answer.
        return CommonContext.isStrategyAllowed();
    }

    @Override
    public UIFactory getUIFactory() {
        return userInterface().getUIFactory();
    }

    @Override
    public JFUtils getUtils() {
        // This context itself implements JFUtils, so conversion and formatting go through the
        // methods below.
        return this;
    }

    /** The open charts of the platform. */
    @Override
    public Set<IChart> getCharts() {
        return getCharts(null);
    }

    /** The open charts whose first instrument is that one (every open chart for null). */
    @Override
    public Set<IChart> getCharts(Instrument instrument) {
        // Walks the chart ids of the controller singleton in its order; the LinkedHashSet keeps
        // that order and holds each chart object once.
        DDSChartsControllerImpl controller = DDSChartsControllerImpl.getInstance();
        Set<IChart> charts = new LinkedHashSet<>();
        for (Integer chartId : controller.getChartIds()) {
            Instrument[] instruments = controller.getInstruments(chartId);
            // Only the first instrument counts. For instrument A, a chart on [A, B] matches but
            // one on [B, A] does not, and a chart with no instruments matches only the null
            // filter.
            if (instrument == null || instruments.length > 0 && instrument.equals(instruments[0])) {
                charts.add(controller.getIChart(chartId));
            }
        }
        return charts;
    }

    @Override
    public IEngine getEngine() {
        return context.getEngine();
    }

    @Override
    public IHistory getHistory() {
        return context.getHistory();
    }

    @Override
    public IConsole getConsole() {
        return context.getConsole();
    }

    @Override
    public IAccount getAccount() {
        return context.getAccount();
    }

    @Override
    public Set<Instrument> getSubscribedInstruments() {
        return context.getSubscribedInstruments();
    }

    @Override
    public void setSubscribedInstruments(Set<Instrument> instruments, boolean lock) {
        context.setSubscribedInstruments(instruments, lock);
    }

    @Override
    public <T> Future<T> executeTask(Callable<T> task) {
        return context.executeTask(task);
    }

    /** Converts at the last price of the pair of the two currencies (either way round). */
    @Override
    public BigDecimal convertProfitLoss(BigDecimal profitLoss, ICurrency from, ICurrency to, int scale) {
        // With equal currency codes there is no price lookup, only rounding; for example, 12.345
        // at scale 2 gives 12.35.
        if (from.getCurrencyCode().equals(to.getCurrencyCode())) {
            return profitLoss.setScale(scale, RoundingMode.HALF_UP);
        }
        try {
            // The direct pair is preferred; a name for which fromString returns null counts as an
            // unknown pair.
            Instrument direct = Instrument.fromString(from.getCurrencyCode() + "/" + to.getCurrencyCode());
            Instrument inverted = Instrument.fromString(to.getCurrencyCode() + "/" + from.getCurrencyCode());
            ITick tick = direct != null ? context.getHistory().getLastTick(direct)
                    : inverted != null ? context.getHistory().getLastTick(inverted) : null;
            // Null when neither pair is known or no last tick exists, and also on a JFException
            // from history, so callers must handle null.
            if (tick == null) {
                return null;
            }
            // Both directions use the bid. Converting 100 EUR to USD with the EUR/USD bid at 1.25
            // gives 125.00 at scale 2. Converting back, if only EUR/USD is known, gives 100 / 1.25
            // = 80.00; the division keeps scale + 4 digits so a non-terminating quotient does not
            // throw before the final rounding.
            BigDecimal price = BigDecimal.valueOf(tick.getBid());
            return (direct != null ? profitLoss.multiply(price) : profitLoss.divide(price, scale + 4, RoundingMode.HALF_UP))
                    .setScale(scale, RoundingMode.HALF_UP);
        } catch (JFException e) {
            return null;
        }
    }

    @Override
    public DecimalFormat getLocalizedDecimalFormat() {
        // A new format on every call, with grouping and at most five fraction digits, using the
        // default locale's symbols; for example, 1234.5 becomes 1,234.5 in an English locale.
        return new DecimalFormat("#,##0.#####");
    }

    @Override
    public String getFormattedAmount(BigDecimal amount, Instrument instrument) {
        return getLocalizedDecimalFormat().format(amount);
    }

    /** A tab of the plugin; its listeners hear when the user closes it. */
    private static final class PluginWidget implements IPluginWidget {
        /**
         * The tab title, used as the lookup key when the tab is removed.
         */
        private final String key;
        private final WidgetProperties.Position position;
        private final ApiReferencedJPanel panel;
        /**
         * Copy-on-write, so a listener may remove itself inside onWidgetClose without breaking the
         * notify loop.
         */
        private final List<PluginWidgetListener> listeners = new CopyOnWriteArrayList<>();

        PluginWidget(String key, WidgetProperties.Position position, ApiReferencedJPanel panel) {
            this.key = key;
            this.position = position;
            this.panel = panel;
            // Without a widget event manager the tab is still made, but its listeners never hear
            // of a close.
            if (GreedContext.getWidgetEventManager() != null) {
                GreedContext.getWidgetEventManager().addWidgetEventListener(new WidgetEventAdapter() {
                    @Override
                    public void onWidgetClosed(IWidget widget) {
                        // A closed widget counts as this tab when this panel lies inside the
                        // widget's component; the instanceof test keeps isDescendingFrom from
                        // getting a non-AWT value.
                        if (widget.getComponent() instanceof java.awt.Component
                                && SwingUtilities.isDescendingFrom(panel, widget.getComponent())) {
                            for (PluginWidgetListener listener : listeners) {
                                listener.onWidgetClose();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public JComponent getContentPanel() {
            return panel;
        }

        @Override
        public void addPluginWidgetListener(PluginWidgetListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removePluginWidgetListener(PluginWidgetListener listener) {
            listeners.remove(listener);
        }
    }
}
