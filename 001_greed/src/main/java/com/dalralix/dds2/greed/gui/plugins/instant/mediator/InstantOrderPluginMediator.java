/*
 * Extends the market mediator with the instant order plugin and its plugin context. Each is held
 * as a plain field behind a getter and setter pair.
 */
package com.dalralix.dds2.greed.gui.plugins.instant.mediator;

import com.dalralix.api.plugins.IPluginContext;
import com.dalralix.dds2.greed.gui.component.widget.market.mediator.AbstractMarketMediator;
import com.dalralix.dds2.greed.gui.plugins.instant.InstantOrderPlugin;

/**
 * Holds the GUI components of the instant order plugin, with the plugin and its context.
 */
public class InstantOrderPluginMediator extends AbstractMarketMediator {

    /**
     * Both start null and are set from outside. Nothing here checks the values or the order in
     * which they are set.
     */
    private InstantOrderPlugin plugin;
    private IPluginContext context;

    public InstantOrderPlugin getPlugin() {
        return plugin;
    }

    public void setPlugin(InstantOrderPlugin plugin) {
        this.plugin = plugin;
    }

    public IPluginContext getContext() {
        return context;
    }

    public void setContext(IPluginContext context) {
        this.context = context;
    }
}
