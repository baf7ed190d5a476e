/*
 * Tree action that ignores its parameter, stops every task through the shared JFRunnables instance
 * and returns null.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.dds2.greed.agent.JFRunnables;

public class StopAllTasksAction extends TreeAction {
    @Override
    protected Object executeInternal(Object param) {
        JFRunnables.get().stopAll();
        return null;
    }
}
