package com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin;

import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.IPresetsController;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.PresetsDialog;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Window;

/**
 * The presets of a plugin: its parameters by preset; OK (or Run, when the plugin runs next) keeps
 * them.
 */
public class PluginPresetsDialog extends PresetsDialog<PluginPreset, PluginBean> {

    private static final long serialVersionUID = 1L;

    private final boolean runAfter;

    public PluginPresetsDialog(Window owner, PluginBean pluginBean, boolean runAfter) {
        super(owner);
        this.runAfter = runAfter;
        setBean(pluginBean);
        setTitle(LocalizationManager.getText("strategy.parameters.dialog.title") + " - " + pluginBean.getName());
    }

    @Override
    protected IPresetsController<PluginPreset, PluginBean> getPresetsController() {
        return getBean().getPresetsController();
    }

    @Override
    protected String getOkKey() {
        return runAfter ? "button.run" : "button.ok";
    }

    /** Shows the dialog until it is closed; true when the parameters were kept. */
    public boolean doSetParams() {
        buildDialog(getBean(), true);
        setVisible(true);
        return isConfirmed();
    }
}
