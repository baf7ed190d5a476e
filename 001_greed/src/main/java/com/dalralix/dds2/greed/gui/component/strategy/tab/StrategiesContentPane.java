/*
 * Lists strategy beans in a table and starts, stops and re-parameterises them, keeping the
 * workspace tree's strategy nodes in step. Beans enter the beans map and rows list through
 * addBean, whether opened from files, found in the workspace tree by getBean, or reported by the
 * JFRunnables listener when started elsewhere. A start goes from startStrategies, through an
 * optional compile event, to start, which hands the bean to JFRunnables; the run's callbacks reach
 * nodeState on the Swing event thread to update the tree node. A parameter change goes from the
 * dialog in setStrategyParameters to applyParameters, which saves the active preset and then sends
 * the editable values to the running instance.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab;

import com.dalralix.api.IStrategy;
import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.api.impl.connect.StrategyListener;
import com.dalralix.api.impl.execution.TaskParameter;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.servicesources.CompileStrategyAction;
import com.dalralix.dds2.greed.agent.JFRunnables;
import com.dalralix.dds2.greed.agent.strategy.bean.IJFRunnablesListener;
import com.dalralix.dds2.greed.agent.strategy.StrategyType;
import com.dalralix.dds2.greed.agent.strategy.bean.JFRunnableStatus;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.agent.strategy.preset.StrategyPreset;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.file.FileHolder;
import com.dalralix.dds2.greed.gui.component.strategy.tab.parameter.StrategyParametersPanel;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceNodeFactory;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The strategies panel: the strategies opened for running, each with its state, preset, start
 * time and process id. They are started (compiled first when the source is newer), stopped and
 * given new parameters from here, also while they run.
 */
public class StrategiesContentPane extends TransparentPanel {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(StrategiesContentPane.class);
    /**
     * Column order must match the switch in getValueAt, where the fifth column, Process, is the
     * default branch.
     */
    private static final String[] COLUMNS = {"Name", "State", "Preset", "Started", "Process"};

    /**
     * The map gives lookup by id and the list gives table row order; addBean is the only method
     * that adds to either, so both always hold the same beans.
     */
    private final Map<Integer, StrategyNewBean> beans = new LinkedHashMap<>();
    private final List<StrategyNewBean> rows = new ArrayList<>();
    private final StrategiesTableModel model = new StrategiesTableModel();
    private final JTable table = new JTable(model);

    public StrategiesContentPane() {
        super(new BorderLayout());
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        add(new JScrollPane(table), BorderLayout.CENTER);

        JButton open = new JButton(LocalizationManager.getText("button.open"));
        // The parent frame is the nearest JFrame ancestor of this panel and allows several files
        // to be chosen, of both source and pack types.
        open.addActionListener(e -> openStrategiesSelection(
                (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this), true, false));
        JButton start = new JButton(LocalizationManager.getText("button.start"));
        // The Start button always asks for a local run; startStrategies rejects any other type.
        start.addActionListener(e -> startStrategies(selectedIds(), StrategyType.LOCAL));
        JButton stop = new JButton(LocalizationManager.getText("button.stop"));
        stop.addActionListener(e -> stopStrategies(selectedIds()));
        JButton parameters = new JButton(LocalizationManager.getText("strategy.parameters.dialog.title"));
        parameters.addActionListener(e -> {
            List<Integer> ids = selectedIds();
            if (!ids.isEmpty()) {
                // Only the first selected row is edited, even when several are selected.
                setStrategyParameters(ids.get(0));
            }
        });
        JButton stopAll = new JButton(LocalizationManager.getText("button.stop.all"));
        // This stops every process JFRunnables has started, including ones whose bean is not
        // listed in this table.
        stopAll.addActionListener(e -> JFRunnables.get().getStartedStrategies().keySet().forEach(JFRunnables.get()::stopStrategy));
        TransparentPanel buttons = new TransparentPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(open);
        buttons.add(start);
        buttons.add(stop);
        buttons.add(stopAll);
        buttons.add(parameters);
        add(buttons, BorderLayout.NORTH);
        // strategies started elsewhere (the workspace tree, the wizard) are listed as well
        JFRunnables.get().addJFRunnablesListener(new IJFRunnablesListener() {
            @Override
            public void onStrategyStart(long processId, StrategyNewBean bean) {
                // Queued on the event thread by addRunningStrategy; a bean whose id is already
                // listed is ignored.
                addRunningStrategy(bean);
            }

            @Override
            public void onStrategyStop(long processId, StrategyNewBean bean) {
                stopStrategy(bean);
            }
        });
    }

    /**
     * View rows are converted to model indices, so each id comes from the matching entry of rows.
     */
    private List<Integer> selectedIds() {
        List<Integer> ids = new ArrayList<>();
        for (int row : table.getSelectedRows()) {
            ids.add(rows.get(table.convertRowIndexToModel(row)).getId());
        }
        return ids;
    }

    /** The bean of that id: one listed here, else that of an own strategy in the workspace tree. */
    StrategyNewBean getBean(Integer id) {
        StrategyNewBean bean = beans.get(id);
        if (bean == null) {
            WorkspaceJTree tree = GreedContext.getWorkspaceJTree();
            // A bean found in the tree is also listed, so later lookups of the same id are served
            // from the map.
            for (StrategyTreeNode node : tree.getWorkspaceRoot().getStrategiesNode().getStrategyTreeNodes()) {
                if (id.equals(node.getBean().getId())) {
                    bean = node.getBean();
                    addBean(bean);
                }
            }
        }
        return bean;
    }

    /**
     * A repeated id is ignored, so opening or finding the same bean again adds no second row.
     */
    private void addBean(StrategyNewBean bean) {
        if (!beans.containsKey(bean.getId())) {
            beans.put(bean.getId(), bean);
            rows.add(bean);
            model.fireTableDataChanged();
        }
    }

    public void startStrategy(Integer id, StrategyType type) {
        startStrategies(Collections.singletonList(id), type);
    }

    /** Starts each strategy not yet running; one whose source is newer than its pack is compiled first. */
    public void startStrategies(List<Integer> ids, StrategyType type) {
        for (Integer id : ids) {
            final StrategyNewBean bean = getBean(id);
            // Only STOPPED beans start, so a bean left STARTING while it compiles is not compiled
            // or started a second time; an unknown id is skipped without a message.
            if (bean == null || bean.getStatus() != JFRunnableStatus.STOPPED) {
                continue;
            }
            if (type != StrategyType.LOCAL) {
                JOptionPane.showMessageDialog(this, LocalizationManager.getText("joption.pane.error.local.mode.not.supported"),
                        LocalizationManager.getText("error.title"), JOptionPane.INFORMATION_MESSAGE);
                continue;
            }
            File source = bean.getSourceFile();
            File binary = bean.getBinaryFile();
            // Compiles when a source file exists and the pack is missing or older. For example, a
            // source modified at 2000 with a pack at 1000 is compiled first, while a bean without
            // a source file starts straight from its pack.
            if (source != null && source.isFile() && (binary == null || !binary.isFile() || source.lastModified() > binary.lastModified())) {
                // STARTING is set before the compile event is published, so the row shows it and a
                // repeated start skips this bean.
                bean.setStatus(JFRunnableStatus.STARTING);
                // The anonymous AppActionEvent is handed to the compile action as its follow-up;
                // its doAction queues start(bean) on the event thread.
                GreedContext.publishEvent(new CompileStrategyAction(this, bean, new AppActionEvent(this, false, false) {
                    @Override
                    public void doAction() {
                        SwingUtilities.invokeLater(() -> start(bean));
                    }
                }, false) {
                    @Override
                    public void updateGuiAfter() {
                        // If compiling fails, the bean returns to STOPPED so that it can be
                        // started again.
                        if (!success) {
                            bean.setStatus(JFRunnableStatus.STOPPED);
                            model.fireTableDataChanged();
                        }
                        super.updateGuiAfter();
                    }
                });
            } else {
                start(bean);
            }
            model.fireTableDataChanged();
        }
    }

    private void start(final StrategyNewBean bean) {
        // The node is null when the bean has no node in the workspace tree; then only the table is
        // refreshed.
        final StrategyTreeNode node = findNode(bean);
        if (node != null) {
            node.setStarting(true);
        }
        JFRunnables.get().startStrategy(bean, new StrategyListener() {
            @Override
            public void strategyStarted(long processId) {
                SwingUtilities.invokeLater(() -> nodeState(node, processId, true));
            }

            @Override
            public void strategyStopped(long processId) {
                SwingUtilities.invokeLater(() -> nodeState(node, processId, false));
            }

            @Override
            public void strategyStartingFailed() {
                // A failed start has no process, so 0 is passed and nodeState asks
                // runningProcessOf whether another run still shows.
                SwingUtilities.invokeLater(() -> nodeState(node, 0, false));
            }
        });
        model.fireTableDataChanged();
    }

    /**
     * For example, a start of process 42 gives shown 42, so the node is running with id 42. If 42
     * stops while a run 57 of the same strategy is still alive, runningProcessOf returns 57 and
     * the node stays running with that id. With none left, shown is 0, the node stops and keeps id
     * 42, or 0 after a failed start.
     */
    private void nodeState(StrategyTreeNode node, long processId, boolean running) {
        if (node != null) {
            node.setStarting(false);
            long shown = running ? processId : runningProcessOf(node);
            node.setRunning(shown != 0);
            node.setRunningStrategyId(shown != 0 ? shown : processId);
            // Notifies the tree model so that the node is repainted with its new state.
            GreedContext.getWorkspaceJTree().getModel().nodeChanged(node);
        }
        model.fireTableDataChanged();
    }

    /** The run that the node shows while it goes on, else another running run of the node's strategy; 0 when none runs. */
    public static long runningProcessOf(StrategyTreeNode node) {
        // The node's own process comes first; otherwise the started runs are scanned in the map's
        // order, and the first whose bean maps to this node through findNode is returned.
        if (JFRunnables.get().getRunningStrategy(node.getRunningStrategyId()) != null) {
            return node.getRunningStrategyId();
        }
        for (Map.Entry<Long, StrategyNewBean> started : JFRunnables.get().getStartedStrategies().entrySet()) {
            if (findNode(started.getValue()) == node) {
                return started.getKey();
            }
        }
        return 0;
    }

    private static StrategyTreeNode findNode(StrategyNewBean bean) {
        for (StrategyTreeNode node : GreedContext.getWorkspaceJTree().getWorkspaceRoot().getStrategiesNode().getStrategyTreeNodes()) {
            // the navigator's Run lists a bean of its own, made from the same pack
            if (node.getBean() == bean || bean.getBinaryFilePath() != null
                    && bean.getBinaryFilePath().equals(node.getBean().getBinaryFilePath())) {
                return node;
            }
        }
        return null;
    }

    /** Stops the running strategy of that id. */
    public void stopStrategy(Integer id) {
        StrategyNewBean bean = getBean(id);
        // A process id of 0 means the bean is not running, so nothing is sent; the row updates
        // once JFRunnables reports the stop to the listener.
        if (bean != null && bean.getRunningProcessId() != 0) {
            JFRunnables.get().stopStrategy(bean.getRunningProcessId());
        }
    }

    public void stopStrategies(List<Integer> ids) {
        for (Integer id : ids) {
            stopStrategy(id);
        }
    }

    /** The strategy has stopped: its row shows so. */
    public void stopStrategy(StrategyNewBean bean) {
        // Only refreshes the whole table, queued on the Swing event thread.
        SwingUtilities.invokeLater(model::fireTableDataChanged);
    }

    /** A strategy started from outside the panel is listed. */
    public void addRunningStrategy(StrategyNewBean bean) {
        SwingUtilities.invokeLater(() -> addBean(bean));
    }

    public void selectStrategy(Integer id) {
        selectStrategies(Collections.singletonList(id));
    }

    public void selectStrategies(List<Integer> ids) {
        // The previous selection is dropped; ids that are not found are skipped, and each model
        // row is converted to its view row before it is selected.
        table.clearSelection();
        for (Integer id : ids) {
            StrategyNewBean bean = getBean(id);
            int row = bean == null ? -1 : rows.indexOf(bean);
            if (row >= 0) {
                int viewRow = table.convertRowIndexToView(row);
                table.addRowSelectionInterval(viewRow, viewRow);
            }
        }
    }

    /**
     * Shows the parameters of the strategy's active preset; the values entered become the preset,
     * which is saved, and a running strategy takes them at once.
     */
    public void setStrategyParameters(Integer id) {
        StrategyNewBean bean = getBean(id);
        if (bean == null) {
            return;
        }
        if (bean.getActivePreset() == null) {
            // Presets are loaded only when none is active; if there is still none afterwards, the
            // method returns without a dialog.
            bean.loadPresets();
        }
        StrategyPreset preset = bean.getActivePreset();
        if (preset == null) {
            return;
        }
        StrategyParametersPanel panel = new StrategyParametersPanel(preset.getParameters());
        // The same panel is shown again after a rejected entry, so the values typed so far stay;
        // Cancel or closing the dialog ends the loop without changes.
        while (JOptionPane.showConfirmDialog(this, new JScrollPane(panel), bean.getName(), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            try {
                applyParameters(bean, panel.getParameters());
                return;
            } catch (IllegalArgumentException e) {
                JOptionPane.showMessageDialog(this, e.getMessage(), LocalizationManager.getText("error.title"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /** Makes the values the active preset's, saves the presets and passes the values to the running strategy. */
    void applyParameters(StrategyNewBean bean, List<ParameterLocal> parameters) {
        // The preset is changed and saved even when the strategy is not running.
        bean.getActivePreset().setStrategyParameters(parameters);
        bean.savePresets();
        long processId = bean.getRunningProcessId();
        // A process id of 0 skips the lookup; running is also null when JFRunnables no longer
        // knows the process.
        StrategyWrapper running = processId != 0 ? JFRunnables.get().getRunningStrategy(processId) : null;
        if (running != null) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (ParameterLocal parameter : parameters) {
                // Read-only parameters are not sent; the values are keyed by parameter id in the
                // list's order.
                if (!parameter.isReadOnly()) {
                    values.put(parameter.getId(), parameter.getValue());
                }
            }
            try {
                IStrategy strategy = running.getStrategy();
                TaskParameter task = new TaskParameter(strategy, values);
                task.setPrintChangeMessage(true);
                JFRunnables.get().executeTask(processId, task);
            } catch (Exception e) {
                LOGGER.error("Cannot pass the parameters to " + bean.getName(), e);
            }
        }
        model.fireTableDataChanged();
    }

    /** Lets the user choose strategy files (packs or sources) to list. */
    public void openStrategiesSelection(JFrame parent, boolean multiple, boolean sourcesOnly) {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(multiple);
        chooser.setFileFilter(sourcesOnly ? new FileNameExtensionFilter("Java", "java")
                : new FileNameExtensionFilter("Strategies", "jfx", "java"));
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            List<FileHolder> files = new ArrayList<>();
            // A single chosen file is wrapped in an array, so both modes use the same loop.
            for (File file : multiple ? chooser.getSelectedFiles() : new File[] {chooser.getSelectedFile()}) {
                files.add(new FileHolder(file));
            }
            openStrategiesSelection(parent, files, multiple, sourcesOnly);
        }
    }

    /** Lists the strategies of the given files; a file that is no strategy is reported. */
    public void openStrategiesSelection(JFrame parent, List<FileHolder> files, boolean multiple, boolean sourcesOnly) {
        for (FileHolder holder : files) {
            try {
                StrategyNewBean bean = StrategyNewBean.createRunnableBean(holder.getFile());
                // Every opened file gets a fresh id, so opening the same file twice lists it
                // twice.
                bean.setId(com.dalralix.charts.persistence.IdManager.getInstance().getNextServiceId());
                addBean(bean);
                // listed in the navigator as a new strategy is, so the tester offers it too
                if (findNode(bean) == null) {
                    WorkspaceJTree tree = GreedContext.getWorkspaceJTree();
                    tree.addStrategyTreeNode(new WorkspaceNodeFactory(tree.getWorkspaceRoot()).createStrategyTreeNodeFrom(bean));
                }
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                JOptionPane.showMessageDialog(parent, holder.getFile().getName() + ": " + e.getMessage(),
                        LocalizationManager.getText("error.title"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private class StrategiesTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;
        private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        @Override
        public Object getValueAt(int row, int column) {
            StrategyNewBean bean = rows.get(row);
            switch (column) {
                case 0:
                    return bean.getName();
                case 1:
                    return bean.getStatus();
                case 2:
                    return bean.getActivePreset() != null ? bean.getActivePreset().getName() : "";
                case 3:
                    // The start time is shown only while the bean is RUNNING and has a non-zero
                    // start date in epoch milliseconds.
                    return bean.getStatus() == JFRunnableStatus.RUNNING && bean.getStartDate() != 0
                            ? format.format(new Date(bean.getStartDate())) : "";
                default:
                    // The Process column; a process id of 0 is shown as an empty cell.
                    return bean.getRunningProcessId() != 0 ? bean.getRunningProcessId() : "";
            }
        }
    }
}
