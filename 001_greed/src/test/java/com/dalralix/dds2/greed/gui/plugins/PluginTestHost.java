package com.dalralix.dds2.greed.gui.plugins;

import com.dalralix.api.plugins.Plugin;
import com.dalralix.api.plugins.ui.JFOrderAmountPanel;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.GreedMain;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginBean;
import com.dalralix.dds2.greed.gui.component.tree.actions.RunPluginTaskAction;
import com.dalralix.dds2.greed.gui.component.tree.nodes.PluginTreeNode;
import com.dalralix.dds2.greed.gui.util.spinners.AmountSpinnerComboBox;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

/** Runs the plugins built into the platform from the workspace tree of the main window, whose tabs they get. */
public class PluginTestHost {

    /**
     * Opens the main window as the start does, then runs the built-in plugin from its tree node with the tree's run
     * action (its disclaimer accepted), with the preset values given as pairs of field name and value in the place
     * of the parameters dialog.
     */
    public static PluginBean run(Class<? extends Plugin> type, Object... values) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("strategy.allowed", "true");
        CommonContext.put(CommonContext.PROPERTIES, properties);
        CommonContext.setConfig(CommonContext.ACCOUNT_NAME, "tester");
        CommonContext.setConfig(CommonContext.TICKET, "ticket");
        Method createClientForm = GreedMain.class.getDeclaredMethod("createClientForm");
        createClientForm.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            try {
                createClientForm.invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        PluginTreeNode plugin = null;
        for (PluginTreeNode node : GreedContext.getWorkspaceJTree().getWorkspaceRoot().getPluginsNode().getPluginTreeNodes()) {
            if (type.isInstance(node.getBean().getJFRunnable())) {
                plugin = node;
            }
        }
        PluginBean bean = plugin.getBean();
        for (int i = 0; i < values.length; i += 2) {
            for (ParameterLocal parameter : bean.getActivePreset().getParameters()) {
                if (parameter.getId().equals(values[i])) {
                    parameter.setValue(values[i + 1]);
                }
            }
        }
        bean.updateFieldsFromActivePreset();
        PlatformServiceProvider.getInstance().getDisclaimerController().acceptDisclaimer(9L, true);
        PluginTreeNode node = plugin;
        SwingUtilities.invokeAndWait(() -> new RunPluginTaskAction(false).execute(node));
        return bean;
    }

    /** Runs the plugin as above and gives the mediator of its tab once the tab is built. */
    @SuppressWarnings("unchecked")
    public static <M> M start(Class<? extends Plugin> type, Object... values) throws Exception {
        Plugin plugin = run(type, values).getJFRunnable();
        Field mediator = type.getDeclaredField("mediator");
        mediator.setAccessible(true);
        waitFor(() -> mediator.get(plugin) != null);
        return (M) mediator.get(plugin);
    }

    /** Types the amount into the panel's field, which keeps the focus (the text is not committed). */
    public static void typeAmount(JFOrderAmountPanel panel, String text) {
        ((AmountSpinnerComboBox) panel.getComponent().getComponent(1)).getAmountJSpinner().getEditor().setText(text);
    }

    /** Waits up to 15 s until the condition, checked on the event thread, holds; fails when it does not. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean[] holds = new boolean[1];
        for (int i = 0; i < 750 && !holds[0]; i++) {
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
        if (!holds[0]) {
            throw new AssertionError("The condition did not hold within 15 s");
        }
    }
}
