/*
 * Bottom tab that wraps a strategy test panel and keeps its settings in the workspace properties.
 * save copies the panel's bean properties under a "tester." prefix, next to the widget's own
 * properties. load gathers the prefixed keys back into a new bean and hands it to the panel.
 */
package com.dalralix.dds2.greed.gui.component.widget.tester;

import com.dalralix.charts.persistence.StrategyTestBean;
import com.dalralix.dds2.greed.gui.component.strategy.StrategyTestPanel;
import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;

import java.util.Map;
import java.util.Properties;

/**
 * A tab of the historical tester. Its settings go with the workspace.
 */
public class HistoricalTesterWidget extends AbstractWidget {

    private static final long serialVersionUID = 1L;
    private static final String SETTING = "tester.";

    private final StrategyTestPanel strategyTestPanel;

    /** For a restored workspace; load gives the tester its settings. */
    public HistoricalTesterWidget(Integer panelId) {
        // Without a given panel a new one is made; it gets its settings only when load runs.
        this(panelId, new StrategyTestPanel());
    }

    public HistoricalTesterWidget(Integer panelId, StrategyTestPanel strategyTestPanel) {
        super(panelId, "tab.historical.tester");
        containerType = ContainerType.BOTTOM;
        this.strategyTestPanel = strategyTestPanel;
        setContentPanel(strategyTestPanel);
    }

    public StrategyTestPanel getStrategyTestPanel() {
        return strategyTestPanel;
    }

    @Override
    public void save(Properties properties) {
        super.save(properties);
        StrategyTestBean bean = new StrategyTestBean();
        strategyTestPanel.save(bean);
        for (Map.Entry<Object, Object> entry : bean.getProperties().entrySet()) {
            // A bean key k is stored as "tester.k" with its value turned into a string, so a null
            // value is written as "null".
            properties.setProperty(SETTING + entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    @Override
    public void load(Properties properties) {
        super.load(properties);
        StrategyTestBean bean = new StrategyTestBean();
        // Keys without the prefix belong to other settings and are left out of the bean.
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(SETTING)) {
                bean.getProperties().setProperty(key.substring(SETTING.length()), properties.getProperty(key));
            }
        }
        strategyTestPanel.set(bean);
    }
}
