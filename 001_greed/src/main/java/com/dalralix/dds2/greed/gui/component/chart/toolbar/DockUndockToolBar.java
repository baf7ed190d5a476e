package com.dalralix.dds2.greed.gui.component.chart.toolbar;

import javax.swing.JToolBar;

/**
 * A toolbar that can be dragged out of its holder into a window of its own and docked back, as a
 * floatable Swing toolbar is.
 */
public class DockUndockToolBar extends JToolBar {

    private static final long serialVersionUID = 1L;
}
