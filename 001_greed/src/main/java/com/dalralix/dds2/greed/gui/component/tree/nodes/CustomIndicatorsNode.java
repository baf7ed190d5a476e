/*
 * Indicator group node whose stored name is a localization key, translated when read.
 */
package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.ui.l10n.LocalizationManager;

public class CustomIndicatorsNode extends IndicatorsGroupNode {

    public CustomIndicatorsNode(WorkspaceTreeNode parent) {
        super(parent, "tree.node.custom.indicators");
    }

    @Override
    public String getName() {
        // Translates the stored key on every call instead of keeping the text.
        return LocalizationManager.getText(super.getName());
    }
}
