package com.dalralix.dds2.greed.gui.docking.left;

import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.component.chart.UndockedFramesController;
import com.dalralix.dds2.greed.gui.docking.client.ClientDockingManager;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.components.split.CommonSplitPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BoxLayout;
import javax.swing.JSplitPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The left column with the navigator (workspace tree) under the order entry and instruments
 * panels, for the platform where strategies are allowed.
 */
public class LeftContainerControllerExtended extends LeftContainerController {

    private static final Logger LOGGER = LoggerFactory.getLogger(LeftContainerControllerExtended.class);

    private static final String DIVIDER_KEY = "navigatorDividerLocation";

    private NavigatorWidgetPanel navigatorWidgetPanel;
    private CommonSplitPane splitPane;
    private int topPreferredHeight;
    /** The height that hidden sections freed and the floor kept from the navigator while the column held tabs. */
    private int heldHeight;
    private int placedLocation;

    public LeftContainerControllerExtended(ClientDockingManager dockingManager, UndockedFramesController undockedFramesController) {
        super(dockingManager, undockedFramesController);
    }

    public NavigatorWidgetPanel getNavigatorWidgetPanel() {
        return navigatorWidgetPanel;
    }

    @Override
    protected void beforeRestore() {
        if (navigatorWidgetPanel == null) {
            navigatorWidgetPanel = new NavigatorWidgetPanel();
            navigatorWidgetPanel.addPropertyChangeListener(ILeftContainerPanel.OUTER_STATE, evt -> renderContentPanel());
        }
        super.beforeRestore();
    }

    /**
     * The navigator goes below the rest, in a split whose divider the user drags; the rest may shrink to
     * nothing. A section of the rest that collapses or opens moves the divider by the height it frees or
     * takes, so the navigator gets that height, but not past the height the sections and the column's tabs
     * then ask for, so the headers and the tabs stay in view; while the column holds tabs, the height so kept
     * is given back first when a section opens, until the divider is moved otherwise. The tabs do not count
     * in the height moved, as their tree tells of a tab added or taken before it shows it; so while both
     * sections are hidden, tabs left no room under the headers stretch down to the navigator's minimum once
     * the split is laid out, and that height is held. A minimized navigator keeps only its header at the bottom.
     */
    @Override
    protected void renderContentPanel() {
        super.renderContentPanel();
        Container rest;
        if (contentPanel.getLayout() instanceof BorderLayout) {
            rest = (Container) ((BorderLayout) contentPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER);
        } else {
            rest = new TransparentPanel();
            rest.setLayout(new BoxLayout(rest, BoxLayout.Y_AXIS));
            for (Component c : contentPanel.getComponents()) {
                rest.add(c);
            }
        }
        contentPanel.removeAll();
        contentPanel.setLayout(new BorderLayout());
        rest.setMinimumSize(new Dimension());
        int location = splitPane == null ? PreferenceUtils.getNode(SettingsNode.WORKSPACE_SETTINGS).getInt(DIVIDER_KEY, -1) : splitPane.getDividerLocation();
        int tabsHeight = dockableTree.getPreferredSize().height;
        int restHeight = rest.getPreferredSize().height - tabsHeight;
        boolean tabs = dockableTree.getTreeDockablesCount() > 0;
        if (splitPane != null && splitPane.getHeight() > 0 && location >= 0) {
            if (location != placedLocation) {
                heldHeight = 0;
            }
            int moved = location + restHeight - topPreferredHeight;
            if (moved < location) {
                int kept = Math.max(moved, Math.min(location, restHeight + (tabs ? tabsHeight : 0)));
                heldHeight += tabs ? kept - moved : 0;
                moved = kept;
            } else {
                int given = Math.min(heldHeight, moved - location);
                heldHeight -= given;
                moved -= given;
            }
            location = Math.max(0, Math.min(moved,
                    splitPane.getHeight() - splitPane.getDividerSize() - navigatorWidgetPanel.getMinimumSize().height));
        }
        topPreferredHeight = restHeight;
        if (navigatorWidgetPanel.getHeader().isMinimized()) {
            contentPanel.add(rest, BorderLayout.CENTER);
            contentPanel.add(navigatorWidgetPanel, BorderLayout.SOUTH);
        } else {
            splitPane = createSplitPane(rest, navigatorWidgetPanel, 1.0);
            splitPane.setDividerLocation(location);
            placedLocation = location;
            if (tabs && location <= restHeight && orderWidgetsPanel.getHeader().isMinimized() && instrumentsWidgetPanel.getHeader().isMinimized()) {
                splitPane.addComponentListener(new ComponentAdapter() {
                    @Override
                    public void componentResized(ComponentEvent e) {
                        e.getComponent().removeComponentListener(this);
                        int room = splitPane.getHeight() - splitPane.getDividerSize() - navigatorWidgetPanel.getMinimumSize().height;
                        if (e.getComponent() == splitPane && splitPane.getDividerLocation() == placedLocation && room > placedLocation) {
                            heldHeight += room - placedLocation;
                            placedLocation = room;
                            splitPane.setDividerLocation(room);
                        }
                    }
                });
            }
            if (rest instanceof JSplitPane) {
                // the split of the sections and the tabs lays out anew, so the sections get their height back
                JSplitPane tabsSplit = (JSplitPane) rest;
                splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, evt -> tabsSplit.resetToPreferredSizes());
            }
            contentPanel.add(splitPane, BorderLayout.CENTER);
        }
        contentPanel.revalidate();
    }

    @Override
    public void saveState() {
        super.saveState();
        try {
            navigatorWidgetPanel.save();
            if (splitPane != null) {
                PreferenceUtils.getNode(SettingsNode.WORKSPACE_SETTINGS).putInt(DIVIDER_KEY, splitPane.getDividerLocation());
            }
        } catch (Throwable t) {
            LOGGER.error(t.getLocalizedMessage(), t);
        }
    }
}
