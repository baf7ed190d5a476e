package com.dalralix.dds2.greed.gui.plugins;

import com.dalralix.api.impl.PluginWrapper;
import com.dalralix.api.plugins.Plugin;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginBean;
import com.dalralix.dds2.greed.gui.component.tree.FileChooserDialogHelper;
import com.dalralix.dds2.greed.gui.plugins.instant.InstantOrderPlugin;
import com.dalralix.dds2.greed.gui.plugins.ordergrid.OrderGridPlugin;
import com.dalralix.dds2.greed.gui.plugins.ordersmirror.OrdersMirrorPlugin;
import com.dalralix.dds2.greed.gui.plugins.ordersremove.OrdersRemovePlugin;
import com.dalralix.dds2.greed.gui.plugins.strategywizard.CrossingStrategyWizard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A plugin built into the platform: its class is instantiated instead of loaded from a pack. The
 * binary file only names where its presets are kept (it is never read).
 */
public class PluginExampleWrapper extends PluginWrapper {

    private final Class<? extends Plugin> pluginClass;
    private Plugin plugin;

    public PluginExampleWrapper(Class<? extends Plugin> pluginClass) {
        this.pluginClass = pluginClass;
    }

    /** One wrapper for each plugin built into the platform. */
    public static List<PluginExampleWrapper> createAll() {
        List<PluginExampleWrapper> wrappers = new ArrayList<>();
        wrappers.add(new PluginExampleWrapper(OrdersRemovePlugin.class));
        wrappers.add(new PluginExampleWrapper(OrderGridPlugin.class));
        wrappers.add(new PluginExampleWrapper(OrdersMirrorPlugin.class));
        wrappers.add(new PluginExampleWrapper(InstantOrderPlugin.class));
        wrappers.add(new PluginExampleWrapper(CrossingStrategyWizard.class));
        return wrappers;
    }

    /** The bean of the plugin in the examples folder; its runnable is the instance of this wrapper. */
    public PluginBean createBean() {
        PluginBean bean = new PluginBean(this) {
            @Override
            public Plugin getJFRunnable(boolean useLoaded) {
                return getPlugin(useLoaded);
            }
        };
        bean.setPluginExample(true);
        return bean;
    }

    @Override
    public Plugin getJFRunnable(boolean useLoaded) {
        return getPlugin(useLoaded);
    }

    private Plugin getPlugin(boolean useLoaded) {
        if (plugin == null || !useLoaded) {
            try {
                plugin = pluginClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the plugin " + pluginClass.getName(), e);
            }
        }
        return plugin;
    }

    @Override
    public <P> P getPack() {
        return null;
    }

    @Override
    public File getBinaryFile() {
        return new File(FileChooserDialogHelper.folder("Plugins"), pluginClass.getSimpleName() + ".jfx");
    }

    @Override
    public String getName() {
        return pluginClass.getSimpleName();
    }
}
