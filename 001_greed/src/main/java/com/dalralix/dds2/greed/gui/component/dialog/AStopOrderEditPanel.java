/*
 * Declares a panel base whose subclasses supply building, submit handling and disposal; it adds no
 * behaviour itself.
 */
package com.dalralix.dds2.greed.gui.component.dialog;

import com.dalralix.ui.components.panel.CommonPanel;

public abstract class AStopOrderEditPanel extends CommonPanel {
    protected abstract void submitButtonPressed();

    protected abstract void build();

    public abstract void dispose();
}
