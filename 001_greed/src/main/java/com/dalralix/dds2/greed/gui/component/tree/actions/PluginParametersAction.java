/*
 * Shows the preset parameter dialog for a plugin node and saves the result. It loads the plugin
 * instance and makes sure the bean has an active preset, loading presets through the controller if
 * the bean has none. The dialog opens over the window of the given component, or of the workspace
 * tree. If the user confirms, the active preset is copied into the bean's fields, the runnable's
 * modified flag is cleared and the bean is saved.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.api.IJFRunnable;
import com.dalralix.api.impl.JFRunnableMessages;
import com.dalralix.api.impl.PluginWrapper;
import com.dalralix.api.plugins.Plugin;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginBean;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginPreset;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginPresetsController;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginPresetsDialog;
import com.dalralix.dds2.greed.gui.component.tree.nodes.PluginTreeNode;
import com.dalralix.dds2.greed.util.NotificationUtils;

import java.awt.Component;
import java.awt.Window;
import java.util.List;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginParametersAction extends PluginAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(PluginParametersAction.class);

    /**
     * Passed on to the dialog; this action itself never starts the plugin.
     */
    private final boolean runAfter;

    public PluginParametersAction(boolean runAfter) {
        this.runAfter = runAfter;
    }

    @Override
    protected Object executeInternal(Object param) {
        PluginTreeNode treeNode = null;
        Component comp = null;

        if (param instanceof PluginTreeNode) {
            treeNode = (PluginTreeNode) param;
        } else if (param instanceof Object[]) {
            treeNode = (PluginTreeNode) ((Object[]) param)[0];
            comp = (Component) ((Object[]) param)[1];

        } else {
            return null;
        }

        PluginBean bean = treeNode.getBean();
        PluginWrapper wrapper = bean.getPluginWrapper();

        Plugin plugin = null;
        // Loading either throws, which is reported to the user, or returns null, which is handled
        // below; both end the action.
        try {
            plugin = (Plugin) wrapper.getJFRunnable();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            NotificationUtils.getInstance().postErrorMessage("Error while loading plugin: " + e.getMessage(), true);
            return null;
        }

        if (plugin == null) {
            NotificationUtils.getInstance().postErrorMessage("Plugin class not accepted.");
            return null;
        }

        PluginPresetsController presetsController = bean.getPresetsController();
        List<PluginPreset> pluginPresets;

        // With no active preset, the preset with the "DEFAULT_PRESET_ID" id becomes active, after
        // presets are loaded if the bean has none. Otherwise the existing active preset is
        // updated.
        if (bean.getActivePreset() == null) {
            PluginPreset pluginPreset;

            pluginPresets = bean.getPresets();

            if (pluginPresets.isEmpty()) {
                pluginPresets = presetsController.loadPresets(bean, plugin);
                bean.setPresets(pluginPresets);
            }

            pluginPreset = presetsController.getPresetBy(pluginPresets, "DEFAULT_PRESET_ID");
            bean.setActivePreset(pluginPreset);
        } else {
            presetsController.updateActivePreset(bean);
        }


        final Component locationComponent = comp != null ? comp : workspaceJTree;
        final Window parent = SwingUtilities.getWindowAncestor(locationComponent);

        PluginPresetsDialog dialog = new PluginPresetsDialog(parent, bean, runAfter);
        // A false result skips copying the preset into the fields and skips saving the bean.
        if (!dialog.doSetParams()) {
            return null;
        }

        bean.updateFieldsFromActivePreset();

        JFRunnableMessages.runnableIsModified((IJFRunnable) plugin, false);

        clientSettingsStorage.savePluginBean(bean);

        return null;
    }

}
