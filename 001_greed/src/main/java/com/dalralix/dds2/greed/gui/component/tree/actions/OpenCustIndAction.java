/*
 * Gets a custom indicator from a file chooser, either for a given file or with none preset. It
 * then adds a node for the indicator to the workspace tree, stores a bean with the node id and the
 * source and binary files, selects the node and opens it for editing. The indicator is enabled
 * only when its wrapper has a binary file.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.api.impl.CustIndicatorWrapper;
import com.dalralix.charts.math.indicators.IndicatorsProvider;
import com.dalralix.charts.persistence.CustomIndicatorBean;
import com.dalralix.dds2.greed.file.FileHolder;
import com.dalralix.dds2.greed.gui.component.strategy.tab.util.IncorrectClassTypeException;
import com.dalralix.dds2.greed.gui.component.tree.FileChooserDialogHelper;
import com.dalralix.dds2.greed.gui.component.tree.nodes.CustIndTreeNode;
import com.dalralix.dds2.greed.util.NotificationUtilsProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenCustIndAction extends CustomIndicatorAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(OpenCustIndAction.class);

    /**
     * Chooses which file chooser helper call is made: the one taking this file, or the one with no
     * arguments when it is null.
     */
    private final FileHolder fileToOpen;

    public OpenCustIndAction() {
        this(null);
    }

    public OpenCustIndAction(final FileHolder fileToOpen) {
        this.fileToOpen = fileToOpen;
    }

    @Override
    protected Object executeInternal(Object param) {
        CustIndicatorWrapper custIndWrapper = null;
        try {
            if (fileToOpen != null) {
                custIndWrapper = FileChooserDialogHelper.openCustIndFileChooser(fileToOpen);
            } else {
                custIndWrapper = FileChooserDialogHelper.openCustIndFileChooser();
            }
        } catch (IncorrectClassTypeException e) {}

        // A null wrapper, whether returned by the helper or left by the exception above, ends the
        // action before any tree or storage change.
        if (custIndWrapper == null) {
            return null;
        }

        CustIndTreeNode custIndTreeNode = workspaceNodeFactory.createCustIndTreeNodeFrom(custIndWrapper);

        workspaceJTree.addCustIndTreeNode(custIndTreeNode);

        // The stored bean is keyed by the node id, so the node has to be created before saving.
        clientSettingsStorage.save(new CustomIndicatorBean(
            custIndTreeNode.getId(),
            custIndWrapper.getSourceFile(),
            custIndWrapper.getBinaryFile()));

        workspaceJTree.selectNode(custIndTreeNode);

        edit(custIndTreeNode, false);

        // A source-only indicator is added and stored but not enabled.
        if (custIndWrapper.getBinaryFile() != null) {
            IndicatorsProvider.getInstance().enableIndicator(custIndWrapper, NotificationUtilsProvider.getNotificationUtils());
        }
        return null;
    }
}
