/*
 * Builds the navigator panel, a header above the navigator widget, and keeps whether the widget is
 * hidden. The saved state is read from the workspace settings when the panel is built, and the
 * header button flips it afterwards. Both go through setState, which updates the header, hides or
 * shows the widget and fires OUTER_STATE. save writes the header's current state back to the same
 * key.
 */
package com.dalralix.dds2.greed.gui.docking.left;

import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.component.widget.navigator.NavigatorWidget;
import com.dalralix.dds2.greed.gui.docking.components.LeftContainerWidgetsHeader;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.ui.components.panel.CommonPanel;

import java.awt.BorderLayout;

/**
 * The navigator (workspace tree) of the left column under a header whose button hides and shows
 * it; whether it is hidden is kept in the workspace settings.
 */
public class NavigatorWidgetPanel extends CommonPanel implements ILeftContainerPanel {

    private static final long serialVersionUID = 1L;

    private static final String STATE_KEY = "navigatorPanelState";

    private final LeftContainerWidgetsHeader header = new LeftContainerWidgetsHeader();
    /**
     * Each panel built takes one id from the shared chart id sequence.
     */
    private final NavigatorWidget widget = new NavigatorWidget(IdManager.getInstance().getNextChartId());

    public NavigatorWidgetPanel() {
        setLayout(new BorderLayout());
        setLafPropertyBackground("CommonPanel.background");
        header.init("tab.navigator", false, true);
        add(header, BorderLayout.NORTH);
        add(widget, BorderLayout.CENTER);
        // NORMAL is used when nothing was saved. The event this first call fires reaches no one,
        // because any listener can only be added once the constructor has returned.
        setState(PreferenceUtils.getNode(SettingsNode.WORKSPACE_SETTINGS).getInt(STATE_KEY, LeftContainerWidgetsHeader.NORMAL));
        header.setHideShowButtonActionListener(e -> setState(header.isMinimized() ? LeftContainerWidgetsHeader.NORMAL : LeftContainerWidgetsHeader.MINIMIZED));
    }

    private void setState(int state) {
        int oldState = header.getState();
        header.setState(state);
        widget.setVisible(state != LeftContainerWidgetsHeader.MINIMIZED);
        revalidate();
        // The old and new values are the header's states before and after. Swing sends no event
        // when the two ints are equal, so pressing a state that is already set changes nothing for
        // listeners.
        firePropertyChange(OUTER_STATE, oldState, state);
    }

    @Override
    public void save() {
        PreferenceUtils.getNode(SettingsNode.WORKSPACE_SETTINGS).putInt(STATE_KEY, header.getState());
    }

    @Override
    public NavigatorWidget getWidget() {
        return widget;
    }

    @Override
    public LeftContainerWidgetsHeader getHeader() {
        return header;
    }
}
