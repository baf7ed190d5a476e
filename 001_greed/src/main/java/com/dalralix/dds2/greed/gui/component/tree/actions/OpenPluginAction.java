/*
 * Gets a plugin from a file chooser and, if one is obtained, wraps it in a new bean. It then adds
 * a node for the plugin to the workspace tree, saves the bean, selects the node and opens it for
 * editing.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.api.impl.PluginWrapper;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginBean;
import com.dalralix.dds2.greed.gui.component.strategy.tab.util.IncorrectClassTypeException;
import com.dalralix.dds2.greed.gui.component.tree.FileChooserDialogHelper;
import com.dalralix.dds2.greed.gui.component.tree.nodes.PluginTreeNode;
import com.dalralix.dds2.greed.util.NotificationUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenPluginAction extends PluginAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(OpenPluginAction.class);


    @Override
    protected Object executeInternal(Object param) {
        PluginWrapper pluginWrapper = null;
        // Any exception other than IncorrectClassTypeException is shown to the user as an error
        // message. In both cases the wrapper stays null and the action returns early.
        try {
            pluginWrapper = FileChooserDialogHelper.openPluginFileChooser();
        } catch (IncorrectClassTypeException e) {
        } catch (Exception e) {
            NotificationUtils.getInstance().postErrorMessage(e.getMessage());
        }

        if (pluginWrapper == null) {
            return null;
        }
        PluginBean bean = new PluginBean(pluginWrapper);
        PluginTreeNode pluginTreeNode = workspaceNodeFactory.createPluginTreeNodeFrom(pluginWrapper, bean);
        workspaceJTree.addPluginTreeNode(pluginTreeNode);
        clientSettingsStorage.savePluginBean(bean);
        workspaceJTree.selectNode(pluginTreeNode);
        edit(pluginTreeNode, false);
        return null;
    }

}
