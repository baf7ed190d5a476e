/*
 * Tests the main window that GreedMain.createClientForm builds from a preference store prepared
 * once before the tests. They cover carrying a version 0.5 workspace forward, the window's areas
 * and menus, a docking layout kept across a rebuild, a workspace written to a file, and how the
 * left column's split pane places its divider as sections are hidden and shown and plugin tabs are
 * docked. All tests share the static form and layout. One test swaps them for a newly built
 * window, and the left column tests put back the divider place they move.
 */
package com.dalralix.dds2.greed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.component.MouseController;
import com.dalralix.dds2.greed.gui.component.chart.DockingUndockedJFrame;
import com.dalralix.dds2.greed.gui.component.positions.PositionsTableTest;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMode;
import com.dalralix.dds2.greed.gui.component.widget.plugin.PluginWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.docking.components.LeftContainerWidgetsHeader;
import com.dalralix.dds2.greed.gui.docking.left.LeftContainerController;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.dds2.greed.util.PlatformInitUtils;
import com.dalralix.docking.framework.tree.DockableNode;
import com.dalralix.ui.components.panel.ApiReferencedJPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class GreedMainTest {

    /**
     * The window under test, built on the event thread. dockingLayoutSurvivesARestart replaces it
     * with a rebuilt one.
     */
    private static ClientForm form;
    private static ClientFormLayoutManager layout;
    /**
     * Read right after the window is built and before it is shown. The migration test compares it
     * with the stored 1100.
     */
    private static int openedWidth;

    @BeforeClass
    public static void openWindow() throws Exception {
        // The properties and an account name go into the contexts before the store is touched and
        // the window is built.
        GreedContext.put(GreedContext.PROPERTIES, GreedMain.loadProperties());
        CommonContext.setConfig(CommonContext.ACCOUNT_NAME, "tester");
        // a workspace of version 0.5 keeps its frames one level down
        Preferences workspace = PreferenceUtils.getNode(SettingsNode.CROSS_PLATFORM_SECTION);
        // Clearing the section drops any workspace left by an earlier run, so the version found at
        // the start is the 0.5 written below.
        PreferenceUtils.clearNode(workspace);
        workspace.put(SettingsNode.WORKSPACE_FILE_VERSION.getTagTitle(), "0.5");
        // Main frame bounds kept under the older path. The width of 1100 is what the migration
        // test expects to see on the built window.
        Preferences oldFrame = PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS).node("JForex/ClientForm");
        oldFrame.putInt("x", 20);
        oldFrame.putInt("y", 20);
        oldFrame.putInt("width", 1100);
        oldFrame.putInt("height", 700);
        // Stored as 2, this is expected back as TickButtonColorMode.MODE_2 once the workspace has
        // been carried forward.
        PreferenceUtils.getNode(SettingsNode.WORKSPACE_SETTINGS).putInt("tickButtonsColorMode", 2);
        // The window is built and shown on the event thread. invokeAndWait ensures form and
        // openedWidth are set before any test reads them.
        SwingUtilities.invokeAndWait(() -> {
            form = GreedMain.createClientForm();
            openedWidth = form.getWidth();
            form.setVisible(true);
        });
        layout = form.getLayoutManager();
    }

    @Test
    public void anOldWorkspaceIsCarriedToTheCurrentVersionAtTheStart() {
        // The frame width stored under the 0.5 layout reached the window, and the stored version
        // was rewritten to 0.7.
        assertEquals(1100, openedWidth);
        assertEquals("0.7", PreferenceUtils.getNode(SettingsNode.CROSS_PLATFORM_SECTION).get(SettingsNode.WORKSPACE_FILE_VERSION.getTagTitle(), null));
        assertEquals(TickButtonColorMode.MODE_2, GreedContext.getTickButtonColorController().getSelectedColorMode());
    }

    @Test
    public void windowOpensWithItsThreeAreasAndMenus() throws Exception {
        assertTrue(form.getJMenuBar().getMenuCount() >= 5);
        // The left column, the top tree holding at least one dockable, and the bottom tree must
        // all be inside the window.
        assertTrue(SwingUtilities.isDescendingFrom(layout.getLeftContainerController().getContentPanel(), form));
        assertTrue(layout.getTopDockableTree().getTreeDockablesCount() > 0);
        assertTrue(SwingUtilities.isDescendingFrom(layout.getBottomDockableTree(), form));
        assertTrue(GreedContext.getFramesController().getDockableById(3) != null);
        // the hidden owner of the option panes, made at the first question, is no window that shows
        JLabel frameCount = (JLabel) form.getStatusBar().getComponent(1);
        // The count is read before and after addNotify gives the option panes' shared root frame a
        // native peer. Equal texts show that this frame is left out of the count.
        SwingUtilities.invokeAndWait(() -> {
            form.getStatusBar().updateFrameCount();
            String shown = frameCount.getText();
            JOptionPane.getRootFrame().addNotify();
            form.getStatusBar().updateFrameCount();
            assertEquals(shown, frameCount.getText());
        });
    }

    @Test
    public void dockingLayoutSurvivesARestart() throws Exception {
        // the View items follow their panels: the strategies panel of the first start, the alerts panel opened now
        assertTrue(form.getMainMenu().getStrategiesMenuItem().isSelected());
        // Opening the alerts panel and tiling the bottom tree horizontally gives a split root,
        // which is the state checked after the rebuild.
        SwingUtilities.invokeAndWait(() -> {
            ((JForexClientFormLayoutManager) layout).addAlerterPanel();
            layout.getBottomDockableTree().toTileHorizontal(null);
        });
        // Counted before storing, so it can be compared with the rebuilt tree.
        int widgets = layout.getBottomDockableTree().getTreeDockablesCount();
        // disconnect stores the workspace through the layout manager's saveState, the same step
        // used when a session ends.
        PlatformInitUtils.disconnect();
        // The taken ids live in the IdManager singleton, which outlives the disposed window. Its
        // private fields are reached by reflection so they can be reset.
        Field reserved = IdManager.class.getDeclaredField("reserved");
        reserved.setAccessible(true);
        Field orderWidgetPanelIds = IdManager.class.getDeclaredField("orderWidgetPanelIds");
        orderWidgetPanelIds.setAccessible(true);
        // Disposal, the id reset and the rebuild run as one event thread task, so no other event
        // runs between clearing the ids and the new window taking them.
        SwingUtilities.invokeAndWait(() -> {
            form.dispose();
            // a new start of the program begins with no ids taken
            try {
                ((Set<?>) reserved.get(IdManager.getInstance())).clear();
                orderWidgetPanelIds.setInt(IdManager.getInstance(), 0);
            } catch (IllegalAccessException e) {
                // invokeAndWait hands this back to the test wrapped in an
                // InvocationTargetException.
                throw new IllegalStateException(e);
            }
            form = GreedMain.createClientForm();
        });
        layout = form.getLayoutManager();
        // The rebuilt bottom tree must have a horizontal split root, not a single leaf, and hold
        // as many dockables as before storing.
        DockableNode root = layout.getBottomDockableTree().getRoot();
        assertFalse(root.isLeaf());
        assertEquals(JSplitPane.HORIZONTAL_SPLIT, root.getOrientation());
        assertEquals(widgets, layout.getBottomDockableTree().getTreeDockablesCount());
        // The Alerter item is selected for the restored panel and cleared once the panel closes,
        // so it follows the panel.
        assertTrue(form.getMainMenu().getAlerterMenuItem().isSelected());
        SwingUtilities.invokeAndWait(((JForexClientFormLayoutManager) layout)::closeAlerterPanel);
        assertFalse(form.getMainMenu().getAlerterMenuItem().isSelected());
    }

    @Test
    public void savedWorkspaceHoldsTheLayoutOfTheWindow() throws Exception {
        File file = File.createTempFile("workspace", ".xml");
        // The temp file is registered as a recent workspace file. The test then expects
        // saveWorkspace to have written its XML there.
        file.deleteOnExit();
        ((ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE)).addRecentWorkspaceFile(file);
        // The file is read only after saveWorkspace has returned on the event thread.
        SwingUtilities.invokeAndWait(MouseController::saveWorkspace);
        String saved = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The saved XML must hold both the bottom container's node and the docking section's node.
        assertTrue(saved.contains("<node name=\"BottomContainer\">") && saved.contains("<node name=\"dockingSection\">"));
    }

    @Test
    public void navigatorDividerCanBeDraggedUp() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JComponent column = layout.getLeftContainerController().getContentPanel();
            // The column is sized to 282 x 750 and laid out directly, so the divider limits are
            // computed for that height.
            column.setSize(282, 750);
            column.doLayout();
            JSplitPane split = (JSplitPane) column.getComponent(0);
            split.setDividerLocation(600);
            split.doLayout();
            // A minimum below 300 lets the divider be dragged far up from 600. A maximum above 600
            // shows that 600 is inside the allowed range.
            assertTrue(split.getMinimumDividerLocation() < 300 && split.getMaximumDividerLocation() > 600);
        });
    }

    @Test
    public void aSectionHiddenAndShownKeepsTheHeadersInView() throws Exception {
        LeftContainerController left = layout.getLeftContainerController();
        JComponent column = left.getContentPanel();
        LeftContainerWidgetsHeader instruments = left.getInstrumentsWidgetPanel().getHeader();
        // A one-element array lets the lambda hand back the divider place, which is restored at
        // the end.
        int[] location = new int[1];
        // The window is shown so that validate lays the column out at real sizes.
        SwingUtilities.invokeAndWait(() -> form.setVisible(true));
        SwingUtilities.invokeAndWait(() -> {
            column.validate();
            location[0] = ((JSplitPane) column.getComponent(0)).getDividerLocation();
            // the sections have less room than they ask for
            ((JSplitPane) column.getComponent(0)).setDividerLocation(250);
        });
        // The first pass hides the instruments section and the second shows it again. After each
        // pass, the bottom of the order header must lie at or above the divider.
        for (boolean hidden : new boolean[] {true, false}) {
            // Clicks the first button of the header's button row to toggle the instruments
            // section.
            SwingUtilities.invokeAndWait(() -> ((AbstractButton) ((Container) instruments.getComponent(1)).getComponent(0)).doClick());
            // Waits for the header to report the new state before the layout is checked.
            PositionsTableTest.waitFor(() -> instruments.isMinimized() == hidden);
            SwingUtilities.invokeAndWait(() -> {
                column.validate();
                JSplitPane split = (JSplitPane) column.getComponent(0);
                Component header = left.getOrderWidgetsPanel().getHeader();
                // convertPoint gives the header's bottom edge in the split's coordinates. At or
                // above the divider means the header is not pushed beneath it.
                assertTrue(SwingUtilities.convertPoint(header, 0, header.getHeight(), split).y <= split.getDividerLocation());
            });
        }
        // with no tab at the left, a section hidden with the other and shown again gets its height back
        LeftContainerWidgetsHeader order = left.getOrderWidgetsPanel().getHeader();
        // Both sections are hidden first, then only the order section is shown again.
        hideOrShowSections(true, order, instruments);
        hideOrShowSections(false, order);
        SwingUtilities.invokeAndWait(() -> {
            column.validate();
            JSplitPane split = (JSplitPane) column.getComponent(0);
            Component shown = left.getOrderWidgetsPanel();
            // The whole order section, not just its header, must end at or above the divider.
            assertTrue(SwingUtilities.convertPoint(shown, 0, shown.getHeight(), split).y <= split.getDividerLocation());
        });
        // Shows the instruments section and puts the divider back so the next test starts from the
        // same place.
        hideOrShowSections(false, instruments);
        SwingUtilities.invokeAndWait(() -> ((JSplitPane) column.getComponent(0)).setDividerLocation(location[0]));
    }

    /** Hides or shows the sections of these headers, one after the other, by the headers' last buttons. */
    private static void hideOrShowSections(boolean hidden, LeftContainerWidgetsHeader... headers) throws Exception {
        // Each header is clicked and waited for before the next one, so each click meets the
        // layout the previous one left.
        for (LeftContainerWidgetsHeader header : headers) {
            SwingUtilities.invokeAndWait(() -> {
                // The column is validated before each click, so the click acts on the current
                // layout.
                layout.getLeftContainerController().getContentPanel().validate();
                Container buttons = (Container) header.getComponent(1);
                ((AbstractButton) buttons.getComponent(buttons.getComponentCount() - 1)).doClick();
            });
            // Shown is checked with isNormalized rather than as not minimized.
            PositionsTableTest.waitFor(() -> hidden ? header.isMinimized() : header.isNormalized());
        }
    }

    /** Docks a plugin panel of 200 x 500 at the left of the window shown; gives where the navigator's divider is. */
    private static int dockLeftTab(int id, ApiReferencedJPanel panel) throws Exception {
        LeftContainerController left = layout.getLeftContainerController();
        // The preferred size gives the tab a height of 500 to ask for in the column.
        panel.setPreferredSize(new Dimension(200, 500));
        int[] location = new int[1];
        SwingUtilities.invokeAndWait(() -> form.setVisible(true));
        SwingUtilities.invokeAndWait(() -> {
            left.addWidget(new PluginWidget(id, panel, ContainerType.LEFT, -1));
            left.getContentPanel().validate();
            // Read after the tab is added and the column validated, so the caller can put the
            // divider back here.
            location[0] = ((JSplitPane) left.getContentPanel().getComponent(0)).getDividerLocation();
        });
        return location[0];
    }

    @Test
    public void aTabAtTheLeftStaysInViewWhenBothSectionsAreHidden() throws Exception {
        LeftContainerController left = layout.getLeftContainerController();
        JComponent column = left.getContentPanel();
        ApiReferencedJPanel panel = new ApiReferencedJPanel();
        // The widget id comes from IdManager, the same source the window's ids come from.
        int id = IdManager.getInstance().getNextChartId();
        LeftContainerWidgetsHeader[] headers = {left.getOrderWidgetsPanel().getHeader(), left.getInstrumentsWidgetPanel().getHeader()};
        int location = dockLeftTab(id, panel);
        SwingUtilities.invokeAndWait(() -> {
            // the navigator is given more room
            ((JSplitPane) column.getComponent(0)).setDividerLocation(250);
            column.validate();
        });
        // With both sections hidden, the tab must keep some height and end above the divider. With
        // both shown again, the divider must be back at 250.
        for (boolean hidden : new boolean[] {true, false}) {
            hideOrShowSections(hidden, headers);
            SwingUtilities.invokeAndWait(() -> {
                column.validate();
                JSplitPane split = (JSplitPane) column.getComponent(0);
                if (hidden) {
                    assertTrue(panel.getHeight() > 0);
                    assertTrue(SwingUtilities.convertPoint(panel, 0, panel.getHeight(), split).y <= split.getDividerLocation());
                } else {
                    // the navigator gets back the height it had
                    assertEquals(250, split.getDividerLocation());
                }
            });
        }
        // Restores the divider and closes the tab, so later tests start without it.
        SwingUtilities.invokeAndWait(() -> {
            ((JSplitPane) column.getComponent(0)).setDividerLocation(location);
            left.closeWidget(id);
        });
    }

    @Test
    public void aTabDockedAtTheLeftWhileBothSectionsAreHiddenShowsUnderTheHeaders() throws Exception {
        LeftContainerController left = layout.getLeftContainerController();
        JComponent column = left.getContentPanel();
        ApiReferencedJPanel panel = new ApiReferencedJPanel();
        int id = IdManager.getInstance().getNextChartId();
        LeftContainerWidgetsHeader[] headers = {left.getOrderWidgetsPanel().getHeader(), left.getInstrumentsWidgetPanel().getHeader()};
        int[] location = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            form.setVisible(true);
            column.validate();
            // The divider place before anything changes, restored at the end.
            location[0] = ((JSplitPane) column.getComponent(0)).getDividerLocation();
        });
        // The sections are hidden before the tab exists, the opposite order from the previous
        // test.
        hideOrShowSections(true, headers);
        dockLeftTab(id, panel);
        SwingUtilities.invokeAndWait(() -> {
            column.validate();
            JSplitPane split = (JSplitPane) column.getComponent(0);
            assertTrue(panel.getHeight() > 0);
            assertTrue(SwingUtilities.convertPoint(panel, 0, panel.getHeight(), split).y <= split.getDividerLocation());
            // The tab is closed inside the same event thread task, right after its place is
            // checked.
            left.closeWidget(id);
        });
        // Shows both sections again and then restores the divider.
        hideOrShowSections(false, headers);
        SwingUtilities.invokeAndWait(() -> ((JSplitPane) column.getComponent(0)).setDividerLocation(location[0]));
    }

    @Test
    public void leftTabDockedBackFromItsClosedWindowLeavesTheNavigatorDividerWhereItWas() throws Exception {
        LeftContainerController left = layout.getLeftContainerController();
        JComponent column = left.getContentPanel();
        ApiReferencedJPanel panel = new ApiReferencedJPanel();
        int id = IdManager.getInstance().getNextChartId();
        int location = dockLeftTab(id, panel);
        // Undocking moves the panel into a window of its own, which getWindowAncestor finds below.
        SwingUtilities.invokeAndWait(() -> left.undockFrame(id));
        SwingUtilities.invokeAndWait(() -> {
            // Closing that undocked window docks the tab back at the left. The divider must be
            // where it was right after the first docking.
            GreedContext.getFramesController().closeUndockedFrame((DockingUndockedJFrame) SwingUtilities.getWindowAncestor(panel));
            assertEquals(location, ((JSplitPane) column.getComponent(0)).getDividerLocation());
            left.closeWidget(id);
        });
    }
}
