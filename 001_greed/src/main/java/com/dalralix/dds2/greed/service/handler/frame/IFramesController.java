/*
 * Contract for locating dockables by UUID or numeric id, closing and undocking widgets, closing
 * undocked frames and listing all dockables. Through ILocalizable it also carries the localization
 * callback. Both lookup overloads return an untyped Object array whose layout callers must know.
 */
package com.dalralix.dds2.greed.service.handler.frame;

import com.dalralix.dds2.greed.gui.component.chart.DockingUndockedJFrame;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockable;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.ui.l10n.ILocalizable;

import java.util.List;
import java.util.UUID;

public interface IFramesController extends ILocalizable {

    public void closeWidget(UUID uuid);

    public void undockWidget(IWidget widget);

    public void closeUndockedFrame(DockingUndockedJFrame frame);

    public ClientDockable getDockableById(int id);

    public Object[] getInfoAboutDockable(UUID uuid);

    public Object[] getInfoAboutDockable(int id);

    public void clear();

    public List<IDockable> getAllDockables();

}
