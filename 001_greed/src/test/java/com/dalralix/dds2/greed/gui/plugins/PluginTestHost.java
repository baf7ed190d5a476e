package com.dalralix.dds2.greed.gui.plugins;

import com.dalralix.api.impl.connect.plugin.IPluginUserInterface;
import com.dalralix.api.plugins.Plugin;
import com.dalralix.api.plugins.ui.UIFactory;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.JFRunnables;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.gui.component.plugin.UIFactoryImpl;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginBean;
import com.dalralix.dds2.greed.gui.component.tree.nodes.PluginTreeNode;
import com.dalralix.dds2.greed.gui.component.widget.plugin.PluginWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;
import com.dalralix.ui.components.panel.ApiReferencedJPanel;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/** Holds the tabs of the plugins that tests start, in the place of the main window. */
public class PluginTestHost implements IPluginUserInterface {

    private final Map<String, PluginWidget> tabs = new HashMap<>();

    /**
     * Starts the built-in plugin from the workspace tree as the tree's run does, with the preset values given as
     * pairs of field name and value, and gives the mediator of its tab once the tab is built.
     */
    @SuppressWarnings("unchecked")
    public static <M> M start(Class<? extends Plugin> type, Object... values) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("strategy.allowed", "true");
        CommonContext.put(CommonContext.PROPERTIES, properties);
        GreedContext.put(GreedContext.PLUGIN_USER_INTERFACE, new PluginTestHost());
        GreedContext.put(GreedContext.SETTINGS_STORAGE, new ClientSettingsStorageImpl());
        PluginBean bean = null;
        for (PluginTreeNode node : GreedContext.getWorkspaceJTree().getWorkspaceRoot().getPluginsNode().getPluginTreeNodes()) {
            if (type.isInstance(node.getBean().getJFRunnable())) {
                bean = node.getBean();
            }
        }
        for (int i = 0; i < values.length; i += 2) {
            for (ParameterLocal parameter : bean.getActivePreset().getParameters()) {
                if (parameter.getId().equals(values[i])) {
                    parameter.setValue(values[i + 1]);
                }
            }
        }
        bean.updateFieldsFromActivePreset();
        JFRunnables.get().startPlugin(bean, false, null);
        Field mediator = type.getDeclaredField("mediator");
        mediator.setAccessible(true);
        Plugin plugin = bean.getJFRunnable();
        waitFor(() -> mediator.get(plugin) != null);
        return (M) mediator.get(plugin);
    }

    /** Waits up to 5 s until the condition, checked on the event thread, holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean[] holds = new boolean[1];
        for (int i = 0; i < 250 && !holds[0]; i++) {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    holds[0] = condition.call();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            if (!holds[0]) {
                Thread.sleep(20);
            }
        }
    }

    private ApiReferencedJPanel tab(String key, int serviceId, ContainerType containerType) {
        return tabs.computeIfAbsent(serviceId + ":" + key,
                k -> new PluginWidget(tabs.size() + 1, new ApiReferencedJPanel(), containerType, serviceId)).getPluginPanel();
    }

    @Override
    public ApiReferencedJPanel getBottomTab(String key, int serviceId) {
        return tab(key, serviceId, ContainerType.BOTTOM);
    }

    @Override
    public ApiReferencedJPanel getMainTab(String key, int serviceId) {
        return tab(key, serviceId, ContainerType.TOP);
    }

    @Override
    public ApiReferencedJPanel getLeftTab(String key, int serviceId) {
        return tab(key, serviceId, ContainerType.LEFT);
    }

    @Override
    public ApiReferencedJPanel getBottomTab(String key) {
        return getBottomTab(key, -1);
    }

    @Override
    public void removeBottomTab(String key) {
        tabs.remove("-1:" + key);
    }

    @Override
    public ApiReferencedJPanel getMainTab(String key) {
        return getMainTab(key, -1);
    }

    @Override
    public void removeMainTab(String key) {
        tabs.remove("-1:" + key);
    }

    @Override
    public ApiReferencedJPanel getLeftTab(String key) {
        return getLeftTab(key, -1);
    }

    @Override
    public void removeLeftTab(String key) {
        tabs.remove("-1:" + key);
    }

    @Override
    public JFrame getMainFrame() {
        return null;
    }

    @Override
    public JMenu addMenu(String key) {
        return new JMenu(key);
    }

    @Override
    public void removeMenu(JMenu menu) {
    }

    @Override
    public UIFactory getUIFactory() {
        return UIFactoryImpl.getInstance();
    }
}
