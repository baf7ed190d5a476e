/*
 * Sums filled opening orders from the orders provider into one table row per instrument: the count
 * of positions, bought less sold, and the average price of the side held. A Swing timer polls the
 * provider every 500 ms and rebuilds the model only when the group list differs from the last one
 * shown. dispose stops the timer, so polling ends with the widget.
 */
package com.dalralix.dds2.greed.gui.component.widget.summary;

import com.dalralix.charts.data.orders.OrdersProvider;
import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.OrderState;
import com.dalralix.ui.components.table.CommonTable;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

/**
 * The open positions summed per instrument: the number of positions, the net amount (bought less
 * sold) and the average price of the side that is held. Refreshed twice a second. It cannot be
 * closed.
 */
public class SummaryWidget extends AbstractWidget {
    private static final long serialVersionUID = 1L;

    private final SummaryTableModel model = new SummaryTableModel();
    private final CommonTable table = new CommonTable(model);
    private final Timer timer;
    /**
     * The list last handed to the model; it is null until the first refresh, so the first
     * comparison fails and the table is filled.
     */
    private List<OrderGroupMessage> shownGroups;

    public SummaryWidget(Integer panelId) {
        super(panelId, "tab.summary");
        containerType = ContainerType.BOTTOM;
        setContentPanel(new JScrollPane(table));
        setCloseAllowed(false);
        // A Swing timer fires on the event dispatch thread, so refresh can touch the table model
        // directly.
        timer = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
        // Filled once right away, so the table is not empty for the first half second.
        refresh();
        timer.start();
    }

    void refresh() {
        List<OrderGroupMessage> groups = OrdersProvider.getInstance().getOrderGroups();
        // Compared with equals, so an equal new list skips the rebuild and the table keeps its
        // current selection.
        if (!groups.equals(shownGroups)) {
            shownGroups = groups;
            model.setOrderGroups(groups);
        }
    }

    /** The instrument of the selected row; null when none is selected. */
    public String getSelectedInstrument() {
        int row = table.getSelectedRow();
        // The view row is mapped to the model row because the table may be sorted; a row of -1
        // means nothing is selected.
        return row < 0 ? null : model.rows.get(table.convertRowIndexToModel(row)).instrument;
    }

    SummaryTableModel getModel() {
        return model;
    }

    @Override
    public void dispose() {
        timer.stop();
        table.dispose();
        super.dispose();
    }

    /** One row of the summary: the positions of one instrument. */
    static final class Row {
        final String instrument;
        int positions;
        BigDecimal bought = BigDecimal.ZERO;
        BigDecimal sold = BigDecimal.ZERO;
        BigDecimal boughtValue = BigDecimal.ZERO;
        BigDecimal soldValue = BigDecimal.ZERO;

        Row(String instrument) {
            this.instrument = instrument;
        }

        BigDecimal getNetAmount() {
            return bought.subtract(sold);
        }

        /** The average price of the buys when more is bought than sold, else of the sells; null when flat. */
        BigDecimal getAveragePrice() {
            // Example: buys of 1000 at 1.1 and 2000 at 1.2 plus a sell of 500 give bought 3000,
            // boughtValue 3500 and net 2500. The buys then average 3500/3000 = 1.166667, rounded
            // half-even to six places.
            int net = getNetAmount().signum();
            if (net > 0) {
                return boughtValue.divide(bought, 6, RoundingMode.HALF_EVEN).stripTrailingZeros();
            } else if (net < 0) {
                return soldValue.divide(sold, 6, RoundingMode.HALF_EVEN).stripTrailingZeros();
            }
            return null;
        }
    }

    static final class SummaryTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;
        private static final String[] COLUMN_KEYS = {"column.instrument", "column.positions", "column.net.amount",
            "column.average.price"};

        final List<Row> rows = new ArrayList<Row>();

        void setOrderGroups(Collection<OrderGroupMessage> groups) {
            // The linked map keeps instruments in the order in which their first position appears
            // in the groups.
            Map<String, Row> byInstrument = new LinkedHashMap<String, Row>();
            for (OrderGroupMessage group : groups) {
                OrderMessageExt opening = ProtocolUtils.getOpeningOrder(group);
                // Only a filled opening order with an amount counts as a position; every other
                // group is skipped.
                if (opening == null || opening.getState() != OrderState.FILLED || opening.getAmount() == null) {
                    continue;
                }
                Row row = byInstrument.get(group.getInstrument());
                if (row == null) {
                    row = new Row(group.getInstrument());
                    byInstrument.put(group.getInstrument(), row);
                }
                row.positions++;
                // An order without a client price adds its amount at zero value, which pulls down
                // the average of its side.
                BigDecimal price = opening.getPriceClient() == null ? BigDecimal.ZERO : opening.getPriceClient();
                if (opening.getSide() == OrderSide.BUY) {
                    row.bought = row.bought.add(opening.getAmount());
                    row.boughtValue = row.boughtValue.add(opening.getAmount().multiply(price));
                } else {
                    row.sold = row.sold.add(opening.getAmount());
                    row.soldValue = row.soldValue.add(opening.getAmount().multiply(price));
                }
            }
            // The rows are replaced as a whole, and a single data-changed event makes the table
            // reread everything.
            rows.clear();
            rows.addAll(byInstrument.values());
            fireTableDataChanged();
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMN_KEYS.length;
        }

        @Override
        public String getColumnName(int column) {
            return LocalizationManager.getText(COLUMN_KEYS[column]);
        }

        @Override
        public Object getValueAt(int rowIndex, int column) {
            Row row = rows.get(rowIndex);
            switch (column) {
                case 0:
                    return row.instrument;
                case 1:
                    return row.positions;
                case 2:
                    return row.getNetAmount();
                // The default case serves column 3, the average price, which is null for a flat
                // instrument.
                default:
                    return row.getAveragePrice();
            }
        }
    }
}
