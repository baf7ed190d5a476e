/*
 * Deprecated callbacks for frames being added, closed, selected or docked and for tabs closing;
 * isCloseAllowed returns the listener's answer on whether a frame may close.
 */
package com.dalralix.dds2.greed.gui.component.chart.listeners;

import com.dalralix.dds2.greed.gui.component.widget.IWidget;

import java.util.EventListener;

@Deprecated
public interface FrameListener extends EventListener {

    void frameAdded(IWidget widget);

    void frameAdded(boolean selected, int tabcount);

    void frameClosed(IWidget component, int tabcount);

    void frameSelected(int index);

    void frameDocked(int index);

    boolean isCloseAllowed(IWidget frame);

    void tabClosed(int index);
}
