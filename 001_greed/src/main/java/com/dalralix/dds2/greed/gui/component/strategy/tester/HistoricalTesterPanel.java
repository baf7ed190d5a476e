/*
 * Runs a chosen strategy bean over recent server ticks of one instrument on a background thread
 * with the account settings from the spinners, and shows a one-line result. Optimize does the same
 * for every combination of the parameter values picked in an optimization dialog and reports the
 * run with the highest finish deposit. Both paths read all settings on the event thread first,
 * lock the controls, keep the running HistoricalTester in a volatile field so that Stop can reach
 * it, and post the result and unlockGUI back with invokeLater. The panel counts as busy exactly
 * while Start is disabled.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tester;

import com.dalralix.api.ICurrency;
import com.dalralix.api.IStrategy;
import com.dalralix.api.ITick;
import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.feed.util.TicksFeedDescriptor;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.actions.servicesources.CompileTesterStrategyAction;
import com.dalralix.dds2.greed.actions.servicesources.StrategyReportAction;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.agent.strategy.params.Variable;
import com.dalralix.dds2.greed.agent.strategy.tester.HistoricalTester;
import com.dalralix.dds2.greed.agent.strategy.tester.ITesterReport;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.AdvancedOptimizationResult;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.IAdvancedOptimizationResult;
import com.dalralix.dds2.greed.gui.component.strategy.AccountSettingsProvider;
import com.dalralix.dds2.greed.gui.component.strategy.optimizer.ParameterOptimizationData;
import com.dalralix.dds2.greed.gui.component.strategy.optimizer.ParametersOptimizationDialog;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The historical tester: runs the chosen strategy over the server's ticks of an instrument of the
 * last hours with the account settings (deposit, currency, leverage, margin call), compiling it first when its source is newer than its pack,
 * and shows the result; the report can be opened. It also optimizes: tests each combination of
 * the parameter values chosen and shows the best.
 */
public class HistoricalTesterPanel extends TransparentPanel {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(HistoricalTesterPanel.class);

    protected final JComboBox<StrategyNewBean> strategyComboBox = new JComboBox<>();
    protected final JComboBox<Instrument> instrumentComboBox = new JComboBox<>(Instrument.values());
    /**
     * The default is 72 hours, within 1 to 24 * 365 = 8760 hours, in steps of 1.
     */
    protected final JSpinner hoursSpinner = new JSpinner(new SpinnerNumberModel(72, 1, 24 * 365, 1));
    /**
     * Because the other bounds are doubles, the double model is used and getValue gives a Double,
     * which test and optimize cast to.
     */
    protected final JSpinner depositSpinner = new JSpinner(new SpinnerNumberModel(AccountSettingsProvider.getInitialDeposit(), 1d, 1e12, 1000d));
    protected final JComboBox<ICurrency> currencyComboBox = new JComboBox<>(AccountSettingsProvider.getAccountCurrencies());
    /**
     * The Integer casts in test and optimize rely on the leverage and margin call models holding
     * ints.
     */
    protected final JSpinner leverageSpinner = new JSpinner(new SpinnerNumberModel(AccountSettingsProvider.getLeverage(), 1, 1000, 1));
    protected final JSpinner marginCallSpinner = new JSpinner(new SpinnerNumberModel(AccountSettingsProvider.getMarginCall(), 1, 1000, 10));
    protected final JCheckBox showReportCheckBox = new JCheckBox(LocalizationManager.getText("tester.show.report"), true);
    private final JButton startButton = new JButton(LocalizationManager.getText("button.start"));
    private final JButton stopButton = new JButton(LocalizationManager.getText("button.stop"));
    private final JButton optimizeButton = new JButton(LocalizationManager.getText("tester.optimize"));
    private ParameterOptimizationData optimizationData;
    private final JLabel resultLabel = new JLabel(" ");
    /**
     * These three fields are shared between the worker thread and the event thread: the worker
     * sets tester and lastReport, and Stop sets stopRequested, which only optimize reads.
     */
    private volatile HistoricalTester tester;
    private volatile boolean stopRequested;
    private volatile ITesterReport lastReport;

    public HistoricalTesterPanel() {
        super(new BorderLayout());
        instrumentComboBox.setSelectedItem(Instrument.EURUSD);
        TransparentPanel settings = new TransparentPanel(new FlowLayout(FlowLayout.LEFT));
        settings.add(strategyComboBox);
        settings.add(instrumentComboBox);
        settings.add(new JLabel(LocalizationManager.getText("tester.hours")));
        settings.add(hoursSpinner);
        settings.add(showReportCheckBox);
        settings.add(startButton);
        settings.add(stopButton);
        settings.add(optimizeButton);
        add(settings, BorderLayout.NORTH);
        add(resultLabel, BorderLayout.CENTER);
        TransparentPanel account = new TransparentPanel(new FlowLayout(FlowLayout.LEFT));
        account.add(new JLabel(LocalizationManager.getText("tester.deposit")));
        account.add(depositSpinner);
        account.add(currencyComboBox);
        account.add(new JLabel(LocalizationManager.getText("tester.leverage")));
        account.add(leverageSpinner);
        account.add(new JLabel(LocalizationManager.getText("tester.margin.call")));
        account.add(marginCallSpinner);
        add(account, BorderLayout.SOUTH);
        // Stop is enabled only through lockGUI(true).
        stopButton.setEnabled(false);
        startButton.addActionListener(e -> startTest());
        optimizeButton.addActionListener(e -> optimize());
        stopButton.addActionListener(e -> {
            stopRequested = true;
            // A local copy is taken because the worker's finally can null the field between the
            // check and the call.
            HistoricalTester running = tester;
            if (running != null) {
                running.stop();
            }
        });
    }

    /** Compiles the strategy when its source is newer than its pack, then tests it. */
    public void startTest() {
        final StrategyNewBean bean = (StrategyNewBean) strategyComboBox.getSelectedItem();
        // Nothing happens when no strategy is chosen or a run is still going.
        if (bean == null || isBusy()) {
            return;
        }
        File source = bean.getSourceFile();
        File binary = bean.getBinaryFile();
        // A compile runs when the source exists and the pack is missing or older. For example, a
        // source saved at 10:05 with a pack from 10:00 is compiled first.
        if (source != null && source.isFile() && (binary == null || !binary.isFile() || source.lastModified() > binary.lastModified())) {
            GreedContext.publishEvent(new CompileTesterStrategyAction(this, bean, new AppActionEvent(this, false, false) {
                @Override
                public void doAction() {
                    // The compile callback posts test to the event thread, because test reads the
                    // Swing controls.
                    SwingUtilities.invokeLater(() -> test(bean));
                }
            }, false));
        } else {
            test(bean);
        }
    }

    private void test(final StrategyNewBean bean) {
        final IStrategy strategy = bean.getJFRunnable(false);
        // Without a strategy instance, only a message is shown and no thread starts.
        if (strategy == null) {
            resultLabel.setText(LocalizationManager.getText("joption.pane.cannot.compile.strategy"));
            return;
        }
        final Instrument instrument = (Instrument) instrumentComboBox.getSelectedItem();
        final int hours = (Integer) hoursSpinner.getValue();
        final double deposit = (Double) depositSpinner.getValue();
        final ICurrency currency = (ICurrency) currencyComboBox.getSelectedItem();
        final int leverage = (Integer) leverageSpinner.getValue();
        final int marginCall = (Integer) marginCallSpinner.getValue();
        final boolean showReport = showReportCheckBox.isSelected();
        // All settings and the end time are fixed here on the event thread, so the tick window
        // ends at the moment of the click.
        final long to = System.currentTimeMillis();
        // Locking before the thread starts makes a second click see isBusy.
        lockGUI(true);
        new Thread(() -> {
            String result;
            try {
                bean.applyActivePreset(strategy);
                List<ITick> history = history(instrument, hours, to);
                // The tester is stored before run so that Stop can reach it while it runs.
                tester = new HistoricalTester(strategy, bean.getName(), instrument, history, deposit, currency, leverage, marginCall);
                ITesterReport report = tester.run();
                lastReport = report;
                // Gives text such as "Demo EURUSD: 10000.00 -> 10250.50, 12 orders".
                result = String.format("%s %s: %.2f -> %.2f, %d orders", bean.getName(), instrument,
                        report.getInitialDeposit(), report.getFinishDeposit(), report.getAllOrders().size());
                if (showReport) {
                    File file = File.createTempFile(bean.getName() + "-report", ".html");
                    GreedContext.publishEvent(new StrategyReportAction(this, file, report, tester.getAccountCurrency(),
                            true, true, "joption.pane.error"));
                }
            } catch (Exception | LinkageError e) {
                LOGGER.error("Test of " + bean.getName() + " failed", e);
                result = bean.getName() + ": " + e;
            } finally {
                // Clearing the field stops Stop from reaching a finished tester.
                tester = null;
            }
            final String text = result;
            // The label and the controls are changed only on the event thread.
            SwingUtilities.invokeLater(() -> {
                resultLabel.setText(text);
                unlockGUI();
            });
        }, "tester-" + bean.getName()).start();
    }

    private static List<ITick> history(Instrument instrument, int hours, long to) throws JFException {
        List<ITick> history = new ArrayList<>();
        for (ITimedData data : FeedDataProvider.getDefaultInstance().getHistory()
                .getFeedData(new TicksFeedDescriptor(instrument), to - hours * 3_600_000L, to)) {
            history.add((ITick) data);
        }
        // An empty window ends the run with a JFException, which the caller turns into the result
        // text.
        if (history.isEmpty()) {
            throw new JFException("No ticks of " + instrument + " in the last " + hours + " hours");
        }
        return history;
    }

    /**
     * Lets the user choose the values to try, then tests the strategy with each combination of
     * them over the same history and shows the best.
     */
    public void optimize() {
        final StrategyNewBean bean = (StrategyNewBean) strategyComboBox.getSelectedItem();
        // The sample instance only feeds the dialog; it is null when no strategy is chosen, a run
        // is going, or the bean gives no instance.
        IStrategy sample = bean == null || isBusy() ? null : bean.getJFRunnable(false);
        if (sample == null) {
            return;
        }
        // The previous choices are passed back in, so the dialog can offer them again; the owner
        // is the enclosing frame, or null when there is none.
        ParametersOptimizationDialog dialog = new ParametersOptimizationDialog(
                (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this), sample, optimizationData);
        final ParameterOptimizationData data = dialog.getParameterOptimizationData();
        // When nothing was chosen, the method returns before anything is locked.
        if (data == null || data.getParameters().isEmpty()) {
            return;
        }
        optimizationData = data;
        final Instrument instrument = (Instrument) instrumentComboBox.getSelectedItem();
        final int hours = (Integer) hoursSpinner.getValue();
        final double deposit = (Double) depositSpinner.getValue();
        final ICurrency currency = (ICurrency) currencyComboBox.getSelectedItem();
        final int leverage = (Integer) leverageSpinner.getValue();
        final int marginCall = (Integer) marginCallSpinner.getValue();
        // The flag is reset before each optimization, since an earlier Stop leaves it set.
        stopRequested = false;
        lockGUI(true);
        new Thread(() -> {
            String result;
            try {
                // The history is fetched once, so every combination runs over the same ticks.
                List<ITick> history = history(instrument, hours, System.currentTimeMillis());
                List<Map<String, Variable>> combinations = new ArrayList<>();
                // Builds the cartesian product, starting from one empty map that each parameter
                // multiplies. For example, a with {1, 2} and b with {x, y, z} give [{a=1}, {a=2}],
                // then six maps.
                combinations.add(new HashMap<>());
                for (Map.Entry<String, Variable[]> entry : data.getParameters().entrySet()) {
                    List<Map<String, Variable>> next = new ArrayList<>();
                    for (Map<String, Variable> combination : combinations) {
                        for (Variable value : entry.getValue()) {
                            Map<String, Variable> extended = new HashMap<>(combination);
                            extended.put(entry.getKey(), value);
                            next.add(extended);
                        }
                    }
                    combinations = next;
                }
                List<IAdvancedOptimizationResult> results = new ArrayList<>();
                IAdvancedOptimizationResult best = null;
                for (Map<String, Variable> combination : combinations) {
                    // Each combination gets a fresh instance with the active preset applied, then
                    // its values override the public fields of those names; getField finds only
                    // public fields, and an unknown name throws, which is caught below.
                    IStrategy strategy = bean.getJFRunnable(false);
                    bean.applyActivePreset(strategy);
                    for (Map.Entry<String, Variable> value : combination.entrySet()) {
                        strategy.getClass().getField(value.getKey()).set(strategy, value.getValue().getValue());
                    }
                    tester = new HistoricalTester(strategy, bean.getName(), instrument, history, deposit, currency, leverage, marginCall);
                    ITesterReport report = tester.run();
                    IAdvancedOptimizationResult run = new AdvancedOptimizationResult(combination, deposit, report.getFinishDeposit());
                    results.add(run);
                    // Strictly greater, so on a tie the earlier combination stays best.
                    if (best == null || run.getFinishDeposit() > best.getFinishDeposit()) {
                        best = run;
                    }
                    // The check comes after a run, so at least one run completes and
                    // results.size() counts the finished runs.
                    if (stopRequested) {
                        break;
                    }
                }
                result = String.format("%s: %d runs, best %s -> %.2f", bean.getName(), results.size(),
                        best.getStrategyParameters(), best.getFinishDeposit());
            } catch (Exception | LinkageError e) {
                LOGGER.error("Optimization of " + bean.getName() + " failed", e);
                result = bean.getName() + ": " + e;
            } finally {
                tester = null;
            }
            final String text = result;
            SwingUtilities.invokeLater(() -> {
                resultLabel.setText(text);
                unlockGUI();
            });
        }, "optimizer-" + bean.getName()).start();
    }

    /** The report of the last test, or null. */
    public ITesterReport getLastReport() {
        return lastReport;
    }

    /** While a test or its compile runs the settings cannot change; stop works only while testing. */
    public void lockGUI(boolean testing) {
        // Every setting, Start and Optimize are disabled; Stop follows the argument.
        strategyComboBox.setEnabled(false);
        instrumentComboBox.setEnabled(false);
        hoursSpinner.setEnabled(false);
        depositSpinner.setEnabled(false);
        currencyComboBox.setEnabled(false);
        leverageSpinner.setEnabled(false);
        marginCallSpinner.setEnabled(false);
        startButton.setEnabled(false);
        optimizeButton.setEnabled(false);
        stopButton.setEnabled(testing);
    }

    public void unlockGUI() {
        strategyComboBox.setEnabled(true);
        instrumentComboBox.setEnabled(true);
        hoursSpinner.setEnabled(true);
        depositSpinner.setEnabled(true);
        currencyComboBox.setEnabled(true);
        leverageSpinner.setEnabled(true);
        marginCallSpinner.setEnabled(true);
        startButton.setEnabled(true);
        optimizeButton.setEnabled(true);
        stopButton.setEnabled(false);
    }

    public boolean isBusy() {
        return !startButton.isEnabled();
    }

    /** Clears the result text of the last test. */
    public void clearMessages() {
        resultLabel.setText(" ");
    }

    /** The strategy chosen for testing; it is added to the choice when new. */
    public void selectStrategy(StrategyNewBean bean) {
        for (int i = 0; i < strategyComboBox.getItemCount(); i++) {
            // Identity comparison, so a distinct bean object, even an equal one, is added as a new
            // item.
            if (strategyComboBox.getItemAt(i) == bean) {
                strategyComboBox.setSelectedIndex(i);
                return;
            }
        }
        strategyComboBox.addItem(bean);
        strategyComboBox.setSelectedItem(bean);
    }

    /** The id of the chosen strategy, or -1. */
    public int getStrategyId() {
        StrategyNewBean bean = (StrategyNewBean) strategyComboBox.getSelectedItem();
        // Answers -1 when nothing is chosen or the chosen bean has no id.
        return bean != null && bean.getId() != null ? bean.getId() : -1;
    }
}
