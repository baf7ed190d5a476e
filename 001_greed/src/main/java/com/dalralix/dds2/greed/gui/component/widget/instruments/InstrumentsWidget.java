/*
 * A non-closable, non-undockable left-area widget that drives an InstrumentsPanel from a Swing
 * timer every 500 ms. The timer starts after a first refresh in the constructor and is stopped in
 * dispose before the panel is torn down. A row order the user chose is kept across sessions: save
 * writes it as one semicolon-joined string, and load hands the split names back to the table.
 */
package com.dalralix.dds2.greed.gui.component.widget.instruments;

import com.dalralix.dds2.greed.gui.component.ticker.TickerTable;
import com.dalralix.dds2.greed.gui.component.ticker.TickerTableRowSorter;
import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.Timer;

/**
 * The instruments widget of the left area: the subscribed instruments with their prices and daily
 * change, refreshed twice a second.
 */
public class InstrumentsWidget extends AbstractWidget {
    private static final long serialVersionUID = 1L;
    /** The instruments in the order given by dragging, each followed by ";". */
    private static final String INSTRUMENTS_ORDER = "instrumentsOrder";

    private final InstrumentsPanel mainPanel = new InstrumentsPanel();
    private final Timer timer;

    public InstrumentsWidget(Integer panelId) {
        super(panelId, "tab.instruments");
        containerType = ContainerType.LEFT;
        setContentPanel(mainPanel);
        setCloseAllowed(false);
        // javax.swing.Timer fires on the event dispatch thread, where the table model is updated.
        timer = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                mainPanel.refresh();
            }
        });
        // Fills the table at once instead of leaving it empty until the first tick.
        mainPanel.refresh();
        timer.start();
    }

    public InstrumentsPanel getMainPanel() {
        return mainPanel;
    }

    /** The selected instrument; null when none is selected. */
    public String getSelectedInstrument() {
        return mainPanel.getSelectedInstrument();
    }

    @Override
    public void save(Properties properties) {
        super.save(properties);
        TickerTable table = mainPanel.getTable();
        // Written only while the sorter reports a custom sort; with the default order no key is
        // written and load leaves the table unchanged.
        if (((TickerTableRowSorter) table.getRowSorter()).isCustomSort()) {
            StringBuilder order = new StringBuilder();
            for (int row = 0; row < table.getRowCount(); row++) {
                // Visible rows are mapped to model rows, so rows shown as A then B give "A;B;".
                order.append(table.getTickerModel().getInstrumentName(table.rowToModelRow(row))).append(';');
            }
            properties.put(INSTRUMENTS_ORDER, order.toString());
        }
    }

    @Override
    public void load(Properties properties) {
        super.load(properties);
        String order = properties.getProperty(INSTRUMENTS_ORDER);
        if (order != null) {
            // String.split drops trailing empty strings, so "A;B;" becomes [A, B].
            mainPanel.getTable().setOrder(Arrays.asList(order.split(";")));
        }
    }

    @Override
    public boolean isUndockAllowed() {
        return false;
    }

    @Override
    public void dispose() {
        // Stopped first so no tick refreshes a panel that is being disposed.
        timer.stop();
        mainPanel.dispose();
        super.dispose();
    }
}
