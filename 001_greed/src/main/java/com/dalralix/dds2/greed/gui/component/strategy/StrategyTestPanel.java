/*
 * Fills the tester's strategy combo with the workspace's strategies. It saves the tester settings
 * into the Properties of a StrategyTestBean as text under fixed keys, and restores them from
 * there.
 */
package com.dalralix.dds2.greed.gui.component.strategy;

import com.dalralix.api.Instrument;
import com.dalralix.charts.persistence.StrategyTestBean;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.gui.component.strategy.tester.HistoricalTesterPanel;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;

import java.util.Properties;

/**
 * A historical tester tab. Its settings (strategy, instrument, hours of history, deposit) are kept in a
 * settings bean, to copy the tester or to keep it with the workspace; the own strategies of the
 * workspace are offered for testing.
 */
public class StrategyTestPanel extends HistoricalTesterPanel {

    private static final long serialVersionUID = 1L;
    private static final String STRATEGY = "strategyId";
    private static final String INSTRUMENT = "instrument";
    private static final String HOURS = "hours";
    private static final String DEPOSIT = "deposit";
    private static final String SHOW_REPORT = "showReport";

    public StrategyTestPanel() {
        // Strategies are added in the order the workspace tree lists them; a restored selection is
        // found by id, not by position.
        for (StrategyTreeNode node : GreedContext.getWorkspaceJTree().getWorkspaceRoot().getStrategiesNode().getStrategyTreeNodes()) {
            strategyComboBox.addItem(node.getBean());
        }
    }

    public void save(StrategyTestBean bean) {
        Properties properties = bean.getProperties();
        // Every value is stored as text, and set parses it back under the same key.
        properties.setProperty(STRATEGY, String.valueOf(getStrategyId()));
        properties.setProperty(INSTRUMENT, String.valueOf(instrumentComboBox.getSelectedItem()));
        properties.setProperty(HOURS, String.valueOf(hoursSpinner.getValue()));
        properties.setProperty(DEPOSIT, String.valueOf(depositSpinner.getValue()));
        properties.setProperty(SHOW_REPORT, String.valueOf(showReportCheckBox.isSelected()));
    }

    /** Takes the settings of the bean; those it lacks stay as they are. */
    public void set(StrategyTestBean bean) {
        Properties properties = bean.getProperties();
        String strategyId = properties.getProperty(STRATEGY);
        // The id is compared as text. If several strategies share the id the last one is selected,
        // and an id that is not found leaves the selection as it is.
        for (int i = 0; strategyId != null && i < strategyComboBox.getItemCount(); i++) {
            StrategyNewBean strategy = strategyComboBox.getItemAt(i);
            if (String.valueOf(strategy.getId()).equals(strategyId)) {
                strategyComboBox.setSelectedIndex(i);
            }
        }
        // An instrument is set only when its name is present and converts to a non-null
        // Instrument.
        if (properties.getProperty(INSTRUMENT) != null && Instrument.fromString(properties.getProperty(INSTRUMENT)) != null) {
            instrumentComboBox.setSelectedItem(Instrument.fromString(properties.getProperty(INSTRUMENT)));
        }
        if (properties.getProperty(HOURS) != null) {
            // Hours are read back as an Integer and the deposit as a Double, matching the text
            // that save wrote; for example "50000.0" becomes 50000.0.
            hoursSpinner.setValue(Integer.valueOf(properties.getProperty(HOURS)));
        }
        if (properties.getProperty(DEPOSIT) != null) {
            depositSpinner.setValue(Double.valueOf(properties.getProperty(DEPOSIT)));
        }
        if (properties.getProperty(SHOW_REPORT) != null) {
            // parseBoolean gives false for any text other than "true", ignoring case.
            showReportCheckBox.setSelected(Boolean.parseBoolean(properties.getProperty(SHOW_REPORT)));
        }
    }
}
