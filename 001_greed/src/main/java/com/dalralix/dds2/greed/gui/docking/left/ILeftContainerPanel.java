/*
 * Defines the contract for panels in the left container: persisting state, exposing the widget and
 * header, and the property names announced on state changes.
 */
package com.dalralix.dds2.greed.gui.docking.left;

import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.docking.components.LeftContainerWidgetsHeader;

public interface ILeftContainerPanel {
    public static final String OUTER_STATE = "outerState";
    public static final String INNER_STATE = "innerState";
    public static final String PANEL_WILL_SHOW = "panelWillShow";

    public void save();

    public IWidget getWidget() ;

    public LeftContainerWidgetsHeader getHeader();
}
