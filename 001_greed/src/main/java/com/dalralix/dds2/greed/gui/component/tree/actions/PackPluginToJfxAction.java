/*
 * Packs the jar of a plugin node into a jfx file and tells the user the name of the packed file.
 * If packing throws, the error is logged and reported to the user instead.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.dds2.greed.agent.compiler.JFXPack;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginBean;
import com.dalralix.dds2.greed.gui.component.tree.nodes.PluginTreeNode;
import com.dalralix.dds2.greed.util.NotificationUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackPluginToJfxAction extends PluginAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(PackPluginToJfxAction.class);

    @Override
    protected Object executeInternal(Object param) {
        // Any other parameter type is passed through without packing or a message.
        if (param instanceof PluginTreeNode) {
            PluginBean pluginBean = ((PluginTreeNode) param).getBean();
            try {
                JFXPack pack = pluginBean.getPluginWrapper().packJarToJfx();
                NotificationUtils.getInstance().postInfoMessage("Plugin jar file successfully packed to " + pack.getPackedFile().getName() +
                        ". The plugin will get loaded from the jfx file as long as it is there.");
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                NotificationUtils.getInstance().postErrorMessage(e.getMessage());
            }
        }
        // The parameter is returned unchanged, whether or not packing succeeded.
        return param;
    }

}
