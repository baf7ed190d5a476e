/*
 * Manages the widgets of the main window's top area and of its undocked top frames, finding each
 * one by panel id through getInfoAboutPanel, whose result holds the docking manager and then the
 * dockable. New, cloned and restored charts all pass through createChart, which reserves the
 * bean's id and places the widget beside a target dockable or in the area. Each chart change
 * callback retitles the chart's tab from what the widget computes. Templates turn the chart's
 * Preferences subtree into Properties keyed "path//key" and back, and then set the chart's bean
 * again from storage.
 */
package com.dalralix.dds2.greed.gui.component.chart;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.impl.ServiceWrapper;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;
import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.component.chart.holders.IChartTabsAndFramesController;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceTreeController;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.component.widget.chart.ChartWidget;
import com.dalralix.dds2.greed.gui.component.widget.editor.EditorWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.docking.client.ClientDockingManager;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockable;
import com.dalralix.dds2.greed.gui.docking.controller.AbstractContainerController;
import com.dalralix.dds2.greed.gui.docking.group.WidgetGroup;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.ui.l10n.components.JLocalizableFileChooser;

import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The top (charts) area of the main window and its undocked frames: creates, clones, restores and
 * closes the chart widgets there and keeps their tab titles in step with what the charts show.
 */
public class ChartTabsAndFramesController extends AbstractContainerController implements IChartTabsAndFramesController {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChartTabsAndFramesController.class);

    /** Separates the relative node path from the key in a chart template file. */
    private static final String PATH_SEPARATOR = "//";

    /** The bean and group of the chart that was closed last: {ChartBean, WidgetGroup}. */
    private Object[] lastClosed;

    /**
     * Created on first use by the synchronized getter.
     */
    private WorkspaceTreeController workspaceController;

    public ChartTabsAndFramesController(ClientDockingManager dockingManager, UndockedFramesController undockedFramesController) {
        super(dockingManager, undockedFramesController);
    }

    @Override
    protected boolean isMainContainerVisible() {
        // The main container always counts as visible here.
        return true;
    }

    @Override
    public void closeWidget(int panelId) {
        IDockable dockable = getDockable(panelId);
        // An unknown id is only logged; nothing is closed.
        if (dockable == null) {
            LOGGER.warn("No widget with id = " + panelId);
            return;
        }
        // Closing goes through the frames controller by dockable ID, not by panel id.
        GreedContext.getFramesController().closeWidget(dockable.getID());
    }

    @Override
    public IDockable getDockable(int panelId) {
        Object[] info = getInfoAboutPanel(panelId);
        return info == null ? null : (IDockable) info[1];
    }

    @Override
    public IWidget getPanelByPanelId(int panelId) {
        IDockable dockable = getDockable(panelId);
        return dockable == null ? null : (IWidget) dockable.getContent();
    }

    @Override
    public void addWidget(IWidget widget) {
        addWidget(widget, null);
    }

    /** Adds the widget beside the given dockable, or in the area when it is null. */
    public void addWidget(IWidget widget, IDockable dockableWhereToAdd) {
        ClientDockingManager manager = dockingManager;
        if (dockableWhereToAdd != null) {
            // Uses the docking manager that holds the target dockable, so the new widget is placed
            // in that dockable's container. When the target's panel is not found, the main manager
            // is used, still with that dockable.
            Object[] info = getInfoAboutPanel(((IWidget) dockableWhereToAdd.getContent()).getPanelId());
            if (info != null) {
                manager = (ClientDockingManager) info[0];
            }
        }
        manager.createAndAddDockable(widget, dockableWhereToAdd, Position.CENTER);
        // The widget just added becomes the active widget.
        GreedContext.getWidgetSelectionListener().updateActiveWidget(widget);
    }

    @Override
    public void addChart(ChartBean chartBean, boolean selectExisting) {
        if (selectExisting) {
            for (ChartWidget chartWidget : getChartWidgets()) {
                // Matches only the first instrument of the bean against each chart's main
                // instrument; the first match is brought forward and no chart is created.
                if (chartBean.getInstruments()[0].equals(chartWidget.getInstrument())) {
                    selectChartPanel(chartWidget.getPanelId());
                    return;
                }
            }
        }
        // -1 stands for no target, so the chart goes into the area.
        addChart(chartBean, -1);
    }

    @Override
    public void addChart(ChartBean chartBean, int chartIdWhereToAdd) {
        createChart(chartBean, chartIdWhereToAdd);
    }

    private ChartWidget createChart(ChartBean chartBean, int chartIdWhereToAdd) {
        // The bean's id is reserved before a widget is built with that same id.
        IdManager.getInstance().reserveChartId(chartBean.getId());
        ChartWidget chartWidget = new ChartWidget(chartBean.getId());
        chartWidget.setChartBean(chartBean);
        // A negative id means no target; an id whose dockable is not found also gives null, so the
        // chart goes into the area.
        addWidget(chartWidget, chartIdWhereToAdd < 0 ? null : getDockable(chartIdWhereToAdd));
        return chartWidget;
    }

    /** The chart widgets of the area and of its undocked frames. */
    private List<ChartWidget> getChartWidgets() {
        List<ChartWidget> result = new ArrayList<>();
        // Covers the main tree and each top-type undocked frame; dockables that hold no chart are
        // skipped.
        for (IDockable dockable : getAllDockables()) {
            if (dockable.getContent() instanceof ChartWidget) {
                result.add((ChartWidget) dockable.getContent());
            }
        }
        return result;
    }

    @Override
    public void addServiceSourceEditor(int panelId, ServiceWrapper serviceWrapper, ServiceSourceType serviceSourceType,
            int dockableIdWhereToAdd) {
        // An editor is created only if no panel has that id yet; either way that panel is then
        // brought forward.
        if (getPanelByPanelId(panelId) == null) {
            addWidget(new EditorWidget(panelId, serviceWrapper, serviceSourceType),
                    dockableIdWhereToAdd >= 0 ? getDockable(dockableIdWhereToAdd) : null);
        }
        selectChartPanel(panelId);
    }

    @Override
    public void addServiceSourceEditor(int panelId, ServiceWrapper serviceWrapper, ServiceSourceType serviceSourceType,
            boolean readOnly) {
        addServiceSourceEditor(panelId, serviceWrapper, serviceSourceType, -1);
        EditorWidget editorWidget = getEditorPanelByPanelId(panelId);
        // The read-only flag is applied whether the editor is new or already open.
        if (editorWidget != null && editorWidget.getServiceSourceEditorPanel() != null) {
            editorWidget.getServiceSourceEditorPanel().getEditor().setEditable(!readOnly);
        }
    }

    @Override
    public ServiceSourceEditorPanel getEditorPanel(ServiceWrapper serviceWrapper) {
        for (IDockable dockable : GreedContext.getFramesController().getAllDockables()) {
            if (dockable.getContent() instanceof EditorWidget) {
                ServiceSourceEditorPanel panel = ((EditorWidget) dockable.getContent()).getServiceSourceEditorPanel();
                // Matches the same wrapper instance, or a wrapper with the same non-null source
                // file, so two wrappers of one file share one editor. The search covers every
                // dockable known to the frames controller.
                if (panel != null && (panel.getServiceWrapper() == serviceWrapper || (serviceWrapper.getSourceFile() != null
                        && serviceWrapper.getSourceFile().equals(panel.getServiceWrapper().getSourceFile())))) {
                    return panel;
                }
            }
        }
        return null;
    }

    @Override
    public synchronized WorkspaceTreeController getWorkspaceController() {
        if (workspaceController == null) {
            // synchronized makes sure only one controller is ever created, even when the first
            // calls come from two threads.
            workspaceController = new WorkspaceTreeController(GreedContext.getWorkspaceJTree());
        }
        return workspaceController;
    }

    /** The editor tab of that panel id, or null. */
    public EditorWidget getEditorPanelByPanelId(int panelId) {
        IWidget widget = getPanelByPanelId(panelId);
        return widget instanceof EditorWidget ? (EditorWidget) widget : null;
    }

    private ChartWidget getChartWidget(int chartId) {
        IWidget widget = getPanelByPanelId(chartId);
        return widget instanceof ChartWidget ? (ChartWidget) widget : null;
    }

    /** Brings the chart's tab and window to the front. */
    public boolean selectChartPanel(int chartId) {
        ClientDockable dockable = (ClientDockable) getDockable(chartId);
        if (dockable == null) {
            return false;
        }
        // Selects the widget's tab when it sits in a tabbed pane.
        JTabbedPane tabbedPane = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, dockable.getContent());
        if (tabbedPane != null) {
            tabbedPane.setSelectedComponent(dockable.getContent());
        }
        Container window = SwingUtilities.getWindowAncestor(dockable.getContent());
        // In an undocked frame, the frame's own tree selects the dockable and its title and image
        // are updated.
        if (window instanceof DockingUndockedJFrame) {
            DockingUndockedJFrame frame = (DockingUndockedJFrame) window;
            frame.getDockableTree().setSelectedDockable(dockable);
            frame.updateTitleAndImage();
            if ((frame.getExtendedState() & Frame.ICONIFIED) == Frame.ICONIFIED) {
                // Clears only the ICONIFIED bit and keeps the rest. For example,
                // ICONIFIED|MAXIMIZED_BOTH (1|6 = 7) becomes 6, so the frame comes back maximized.
                frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
            }
        } else {
            // A chart in the main window is selected in this controller's own tree.
            dockableTree.setSelectedDockable(dockable);
        }
        if (window != null) {
            window.setVisible(true);
        }
        // Whichever window it is in, the selected widget becomes the active one.
        GreedContext.getWidgetSelectionListener().updateActiveWidget(dockable.getContent());
        return true;
    }

    @Override
    public void changeInstrumentForChartPanel(int panelId, Instrument instrument) {
        ChartWidget chartWidget = getChartWidget(panelId);
        // An unknown id, or one that belongs to something other than a chart, is ignored.
        if (chartWidget != null) {
            chartWidget.changeInstrument(instrument);
        }
    }

    @Override
    public void changePeriodForChartPanel(int panelId, JForexPeriod period) {
        ChartWidget chartWidget = getChartWidget(panelId);
        if (chartWidget != null) {
            chartWidget.changePeriod(period);
        }
    }

    @Override
    public void updatePeriod(int chartId, Period period) {
        // Each of these callbacks rebuilds the whole title from the widget instead of using the
        // one value passed in.
        updateChartHeader(getDockable(chartId));
    }

    @Override
    public void updateInstrument(int chartId, Instrument instrument) {
        updateChartHeader(getDockable(chartId));
    }

    @Override
    public void updateDataType(int chartId, DataType dataType) {
        updateChartHeader(getDockable(chartId));
    }

    @Override
    public void updatePriceRange(int chartId, PriceRange priceRange) {
        updateChartHeader(getDockable(chartId));
    }

    @Override
    public void updateJForexPeriod(int chartId, JForexPeriod jForexPeriod) {
        updateChartHeader(getDockable(chartId));
    }

    /** Gives the chart's tab the title that the chart computes from what it shows. */
    public void updateChartHeader(IDockable dockable) {
        // Dockables that are not widgets, or that have no header, are skipped.
        if (dockable == null || !(dockable.getContent() instanceof IWidget) || dockable.getHeader() == null) {
            return;
        }
        IWidget widget = (IWidget) dockable.getContent();
        // The title is localized first, so getTitle returns it in the current language and for the
        // chart's current state.
        widget.localizeTitle();
        dockable.getHeader().setTitle(widget.getTitle());
        dockable.getHeader().render();
    }

    public void setTabTitle(int panelId, String title) {
        IDockable dockable = getDockable(panelId);
        if (dockable != null && dockable.getHeader() != null) {
            // The title is set as given; the next updateChartHeader replaces it with the computed
            // one.
            dockable.getHeader().setTitle(title);
            dockable.getHeader().render();
        }
    }

    /** Closes every chart whose main instrument is the given one. */
    public void closeAllChartsByInstrument(Instrument instrument) {
        // getChartWidgets returns a new list, so closing charts does not change the list being
        // looped over.
        for (ChartWidget chartWidget : getChartWidgets()) {
            if (instrument.equals(chartWidget.getInstrument())) {
                closeWidget(chartWidget.getPanelId());
            }
        }
    }

    /** Opens a copy of the chart, under a new id, beside it. */
    public void cloneChart(int chartId) {
        ChartWidget chartWidget = getChartWidget(chartId);
        if (chartWidget == null) {
            return;
        }
        // The copy gets the next free id and is created beside the original, in the same group.
        ChartBean newChartBean = GreedContext.getChartTemplateSettingsStorage().cloneChartBean(chartWidget.getChartBean());
        newChartBean.setId(IdManager.getInstance().getNextChartId());
        ChartWidget clone = createChart(newChartBean, chartId);
        clone.setGroup(chartWidget.getGroup());
    }

    /** Remembers the chart that was closed last, as {ChartBean, WidgetGroup}. */
    public void setLastClosed(Object[] lastClosed) {
        this.lastClosed = lastClosed;
    }

    public boolean canRestoreLastClosed() {
        return lastClosed != null;
    }

    /** Opens the chart that was closed last again, under a new id, beside the given chart. */
    public void restoreLastClosed(int chartIdWhereToAdd) {
        if (lastClosed == null) {
            return;
        }
        ChartBean chartBean = (ChartBean) lastClosed[0];
        WidgetGroup group = (WidgetGroup) lastClosed[1];
        // Cleared before the chart is rebuilt, so a second call does nothing; only one closed
        // chart is kept.
        lastClosed = null;
        // The restored chart gets the next id instead of the id it had before.
        chartBean.setId(IdManager.getInstance().getNextChartId());
        ChartWidget chartWidget = createChart(chartBean, chartIdWhereToAdd);
        chartWidget.setGroup(group);
    }

    /** Writes the stored settings of the chart into a template file the user picks. */
    public void saveTemplate(int chartId) {
        JFileChooser chooser = JLocalizableFileChooser.createFileChooser(null, null);
        // If the user cancels, nothing is saved and no file is written.
        if (chooser.showSaveDialog(SwingUtilities.getWindowAncestor(getPanelByPanelId(chartId).getComponent())) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // Saves the current state first, so the template holds the chart's latest settings.
        saveState();
        Properties template = new Properties();
        // Flattens the chart's node. For example, key "color" on the node itself becomes
        // "//color", and key "width" in child "axis/y" becomes "axis/y//width".
        collect(getChartNode(chartId), "", template);
        try (OutputStream out = Files.newOutputStream(chooser.getSelectedFile().toPath())) {
            template.storeToXML(out, null);
        } catch (Exception e) {
            // A write failure is only logged.
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Gives the chart the settings of a template file (asked of the user when file is null) and
     * shows the chart again with them.
     */
    public void openTemplate(int chartId, File file) {
        ChartWidget chartWidget = getChartWidget(chartId);
        if (chartWidget == null) {
            return;
        }
        if (file == null) {
            JFileChooser chooser = JLocalizableFileChooser.createFileChooser(null, null);
            // If the user cancels, the chart is left unchanged.
            if (chooser.showOpenDialog(SwingUtilities.getWindowAncestor(chartWidget)) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            file = chooser.getSelectedFile();
        }
        Properties template = new Properties();
        try (InputStream in = Files.newInputStream(file.toPath())) {
            template.loadFromXML(in);
        } catch (Exception e) {
            // A file that cannot be read or parsed leaves the chart unchanged.
            LOGGER.error(e.getMessage(), e);
            return;
        }
        for (String name : template.stringPropertyNames()) {
            // Every key must contain the separator, and this check runs before the node is
            // cleared, so a file that fails it leaves the chart's settings untouched.
            if (!name.contains(PATH_SEPARATOR)) {
                LOGGER.warn("Not a chart template: " + file);
                return;
            }
        }
        Preferences chartNode = getChartNode(chartId);
        // The chart's stored settings are removed and replaced completely by the template.
        PreferenceUtils.clearNode(chartNode);
        for (String name : template.stringPropertyNames()) {
            // Splits at the last separator. For example, "axis/y//width" goes to node "axis/y"
            // with key "width", and "//color" has an empty path, so it is put on the chart's node
            // itself.
            int separator = name.lastIndexOf(PATH_SEPARATOR);
            String path = name.substring(0, separator);
            (path.isEmpty() ? chartNode : chartNode.node(path)).put(name.substring(separator + PATH_SEPARATOR.length()), template.getProperty(name));
        }
        // The bean is read back from storage for the same chart id; if there is none, the widget
        // keeps its current bean.
        ChartBean chartBean = ((ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE)).getChartBean(chartId);
        if (chartBean != null) {
            chartWidget.setChartBean(chartBean);
        }
    }

    private static Preferences getChartNode(int chartId) {
        // The chart's node is the child of the charts settings node that is named by the chart id.
        return PreferenceUtils.getNode(SettingsNode.CHARTS).node(String.valueOf(chartId));
    }

    private static void collect(Preferences node, String path, Properties into) {
        try {
            // Stores this node's own keys first, then descends into each child, joining child
            // names with "/".
            for (String key : node.keys()) {
                into.setProperty(path + PATH_SEPARATOR + key, node.get(key, ""));
            }
            for (String child : node.childrenNames()) {
                collect(node.node(child), path.isEmpty() ? child : path + "/" + child, into);
            }
        } catch (BackingStoreException e) {
            // A failure is logged and the keys gathered so far are kept.
            LOGGER.error(e.getMessage(), e);
        }
    }

    /** A strategy that started or stopped changes the marks on the tabs of its editors and charts. */
    @Override
    public void handle(Event event, Object data) {
        // Whatever the event, every dockable of the area and of its undocked top frames is
        // retitled.
        for (IDockable dockable : getAllDockables()) {
            updateChartHeader(dockable);
        }
    }

    private List<IDockable> getAllDockables() {
        // A new list holding the main tree's dockables followed by those of each top-type undocked
        // frame.
        List<IDockable> dockables = new ArrayList<>(dockableTree.getAllTreeDockables());
        for (DockingUndockedJFrame frame : undockedFramesController.getFrames(ContainerType.TOP)) {
            dockables.addAll(frame.getDockableTree().getAllTreeDockables());
        }
        return dockables;
    }
}
