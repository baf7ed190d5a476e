/*
 * Compiles a plugin's runnable wrapper and, on success, loads the plugin once to check its
 * parameters. updateGuiAfter then saves the plugin bean to the settings storage and runs an
 * optional follow-up action. The success flag set by doAction gates both the check and the GUI
 * step, so a failed compilation neither saves the bean nor triggers the follow-up.
 */
package com.dalralix.dds2.greed.actions.servicesources;

import com.dalralix.api.IJFRunnable;
import com.dalralix.api.plugins.Plugin;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginBean;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.util.CompilerUtils;
import com.dalralix.dds2.greed.util.ParameterUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompilePluginAction extends AppActionEvent {

    private static final Logger LOGGER = LoggerFactory.getLogger(CompilePluginAction.class);    
    
    private final PluginBean pluginBean;
    /**
     * Optional follow-up; when it is null, nothing runs after saving.
     */
    private final AppActionEvent afterAction;
    
    private final boolean obfuscate;

    private boolean success = false;
    
    public CompilePluginAction(Object source, PluginBean pluginBean, boolean obfuscate) {
        this(source, pluginBean, null, obfuscate);
    }
    
    public CompilePluginAction(Object source, PluginBean pluginBean, AppActionEvent afterAction, boolean obfuscate) {
        super(source, false, true);
        // Rejected at once because doAction and updateGuiAfter dereference the bean without
        // checks.
        if (pluginBean == null) {
            throw new NullPointerException("Plugin cannot be null");
        }
        this.pluginBean = pluginBean;
        this.afterAction = afterAction;
        this.obfuscate = obfuscate;
    }
    
    @Override
    public void doAction() {
        success = CompilerUtils.getInstance().runCompilation(pluginBean.getRunnableWrapper(), obfuscate);
        if (success) {
            // check for unsupported parameter
            try {
                Plugin jFRunnable = (Plugin) pluginBean.getJFRunnable(true);
                ParameterUtils.checkForUnsupportedParameters((IJFRunnable) jFRunnable);
            } catch (Throwable t) {
                LOGGER.error(t.getMessage(), t);
            }
        }
    }
    
    @Override
    public void updateGuiAfter() {
        if (!success) {
            return;
        }
        ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);

        storage.savePluginBean(pluginBean);
        if (afterAction != null) {
            // Only the follow-up's doAction is called, directly on this thread, without its own
            // before or after GUI steps.
            afterAction.doAction();
        }
    }
}
