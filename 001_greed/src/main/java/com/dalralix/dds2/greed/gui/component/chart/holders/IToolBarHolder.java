/*
 * Lets callers fetch the DockUndockToolBar an implementing object holds.
 */
package com.dalralix.dds2.greed.gui.component.chart.holders;

import com.dalralix.dds2.greed.gui.component.chart.toolbar.DockUndockToolBar;

public interface IToolBarHolder {
    public DockUndockToolBar getToolBar();
}
