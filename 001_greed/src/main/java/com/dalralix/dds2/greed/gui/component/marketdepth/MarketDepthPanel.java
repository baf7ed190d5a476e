/*
 * Shows one currency market's book in a four-column table. onMarketState clears every row, then
 * writes bids into columns 0 and 1 and asks into columns 3 and 2. It keeps the state so that
 * lot-unit and row-count changes can redraw from it. The scroll pane shows only while both the
 * panel flag and the table flag are true, and changes fire "mdpanelvisible" so the enclosing
 * layout can react. Column widths are kept as a comma list in the order entry preferences.
 */
package com.dalralix.dds2.greed.gui.component.marketdepth;

import com.dalralix.dds2.greed.gui.IAmountUnits;
import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.dds2.greed.model.CurrencyMarketWrapper;
import com.dalralix.dds4.transport.msg.system.CurrencyMarket;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.components.table.CommonTable;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * The market depth of one instrument: per row a bid amount, bid price, ask price and ask amount,
 * best prices first, amounts in the chosen lot unit. The header switches the panel open or closed,
 * and its popup (and that of the table) picks 3, 5 or 10 levels.
 */
public class MarketDepthPanel extends TransparentPanel {
    private static final long serialVersionUID = 1L;

    /**
     * These are the row counts offered in the popup.
     */
    public static final int[] ROW_COUNTS = {3, 5, 10};
    private static final String COLUMN_WIDTHS_KEY = "marketDepthColumnWidths";

    private final JLocalizableLabel header;
    private final JScrollPane scrollPane;
    private final CommonTable table;
    private MarketDepthTableModel model;
    private IAmountUnits amountUnits;
    /**
     * Holds the last market passed in; changeLot and setRowsCount replay it, and dispose drops it.
     */
    private CurrencyMarketWrapper lastState;
    private boolean panelVisible = true;
    private boolean tableVisible = true;
    /**
     * This flag is only stored; changes to it are announced through the table header's property
     * listeners.
     */
    private boolean widthAdjustedByUser;

    public MarketDepthPanel(int rowsCount, IAmountUnits amountUnits) {
        super(new BorderLayout());
        this.amountUnits = amountUnits;
        header = new JLocalizableLabel("market.depth");
        model = new MarketDepthTableModel(rowsCount);
        table = new CommonTable(model);
        setColumnTitles();
        // Both scroll bars are off because updateTableHeight sizes the pane to fit exactly the
        // chosen rows.
        scrollPane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // The header and the table share one listener. The popup trigger is checked on both press
        // and release because platforms differ on which event carries it.
        MouseListener popupListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showRowsPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showRowsPopup(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getSource() == header && !e.isPopupTrigger()) {
                    setMarketDepthPanelVisible(!panelVisible);
                }
            }
        };
        header.addMouseListener(popupListener);
        table.addMouseListener(popupListener);
        add(header, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        // Runs last, because it needs both the table and the scroll pane built.
        updateTableHeight();
    }

    private void setColumnTitles() {
        String[] keys = {"market.depth.bid.amount", "market.depth.bid", "market.depth.ask", "market.depth.ask.amount"};
        for (int i = 0; i < keys.length; i++) {
            table.getColumnModel().getColumn(i).setHeaderValue(LocalizationManager.getText(keys[i]));
        }
    }

    private void showRowsPopup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        JPopupMenu popup = new JPopupMenu();
        for (final int count : ROW_COUNTS) {
            // The current row count is shown as selected.
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(String.valueOf(count), count == getRowsCount());
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    setRowsCount(count);
                }
            });
            popup.add(item);
        }
        popup.show(e.getComponent(), e.getX(), e.getY());
    }

    /** Fills the rows from the market's levels; null (or another market later) clears them. */
    public void onMarketState(CurrencyMarketWrapper state) {
        lastState = state;
        // Every cell is cleared first, so a shorter book leaves no stale values from the previous
        // state.
        for (int row = 0; row < model.getRowCount(); row++) {
            for (int col = 0; col < 4; col++) {
                model.setValueAt(null, row, col);
            }
        }
        if (state == null || state.getCurrencyMarket() == null) {
            return;
        }
        CurrencyMarket market = state.getCurrencyMarket();
        fillSide(market.getBids(), 0, 1);
        // Asks mirror bids, amount in column 3 and price in column 2, so the two prices meet in
        // the middle.
        fillSide(market.getAsks(), 3, 2);
    }

    private void fillSide(List<CurrencyOffer> offers, int amountColumn, int priceColumn) {
        if (offers == null) {
            return;
        }
        // Rows beyond either list stay empty; 3 asks with 5 rows leave rows 3 and 4 blank.
        for (int row = 0; row < offers.size() && row < model.getRowCount(); row++) {
            CurrencyOffer offer = offers.get(row);
            // toPlainString avoids exponent notation in the price text.
            model.setValueAt(offer.getPrice() == null ? null : offer.getPrice().toPlainString(), row, priceColumn);
            model.setValueAt(formatAmount(offer.getAmount()), row, amountColumn);
        }
    }

    /** The amount in the chosen unit: 1,500,000 is "1.5" in millions. */
    String formatAmount(BigDecimal amount) {
        if (amount == null) {
            return null;
        }
        if (amountUnits == null) {
            // Without a unit the raw amount is shown; 1500000.00 becomes "1500000", because
            // toPlainString undoes the 1.5E+6 that stripTrailingZeros produces.
            return amount.stripTrailingZeros().toPlainString();
        }
        return amountUnits.getLotAmount(amount).stripTrailingZeros().toPlainString();
    }

    public void changeLot(IAmountUnits amountUnits) {
        this.amountUnits = amountUnits;
        onMarketState(lastState);
    }

    public void setMarketDepthTableVisible(boolean visible) {
        // Captured before the flags change, so the event fires only on a real change.
        final boolean wasShown = scrollPane.isVisible();
        tableVisible = visible;
        scrollPane.setVisible(panelVisible && tableVisible);
        revalidate();
        final boolean shown = scrollPane.isVisible();
        if (shown != wasShown) {
            // the column around makes room for the rows, or takes it back, as when the panel is switched
            SwingUtilities.invokeLater(() -> firePropertyChange("mdpanelvisible", wasShown, shown));
        }
    }

    public void setMarketDepthPanelVisible(boolean visible) {
        panelVisible = visible;
        scrollPane.setVisible(panelVisible && tableVisible);
        revalidate();
        // The old value is always taken as the opposite of the new one, so listeners are notified
        // even when the value did not change.
        firePropertyChange("mdpanelvisible", !visible, visible);
    }

    public boolean isMarketDepthPanelVisible() {
        return panelVisible;
    }

    public int getRowsCount() {
        return model.getRowCount();
    }

    public void setRowsCount(int count) {
        // The model is resized first, then the height is fitted, then lastState is replayed so the
        // rows get data.
        model.setRowCount(count);
        updateTableHeight();
        onMarketState(lastState);
        revalidate();
    }

    private void updateTableHeight() {
        // With a row height of 16, 5 rows and a 20-pixel header, the height is 16*5 + 20 + 2 =
        // 102.
        java.awt.Dimension size = new java.awt.Dimension(table.getPreferredSize().width,
                table.getRowHeight() * model.getRowCount() + table.getTableHeader().getPreferredSize().height + 2);
        scrollPane.setPreferredSize(size);
        // the rows chosen stay in sight when the panels around ask for the same height
        scrollPane.setMinimumSize(size);
    }

    public boolean isWidthAdjustedByUser() {
        return widthAdjustedByUser;
    }

    public void setWidthAdjustedByUser(boolean widthAdjustedByUser) {
        boolean old = this.widthAdjustedByUser;
        this.widthAdjustedByUser = widthAdjustedByUser;
        // Fired on the table header, so listeners added through addPropertyChangeListenerToHeader
        // receive it.
        table.getTableHeader().firePropertyChange("widthAdjustedByUser", old, widthAdjustedByUser);
    }

    public void addPropertyChangeListenerToHeader(String propertyName, java.beans.PropertyChangeListener listener) {
        table.getTableHeader().addPropertyChangeListener(propertyName, listener);
    }

    /** Keeps the column widths as "w0,w1,w2,w3" in the order entry settings. */
    public void saveTableColumnsWidth() {
        StringBuilder widths = new StringBuilder();
        // Four columns of widths 80, 60, 60 and 80 are saved as "80,60,60,80".
        for (int i = 0; i < table.getColumnCount(); i++) {
            if (i > 0) {
                widths.append(',');
            }
            widths.append(table.getColumnModel().getColumn(i).getWidth());
        }
        getNode().put(COLUMN_WIDTHS_KEY, widths.toString());
    }

    /** Puts back the widths kept by saveTableColumnsWidth; a missing or broken value is ignored. */
    public void loadTableColumnsWidth() {
        String value = getNode().get(COLUMN_WIDTHS_KEY, null);
        if (value == null) {
            return;
        }
        String[] widths = value.split(",");
        // A saved list with a different column count is skipped whole.
        if (widths.length != table.getColumnCount()) {
            return;
        }
        try {
            for (int i = 0; i < widths.length; i++) {
                TableColumn column = table.getColumnModel().getColumn(i);
                // Widths before a broken entry are already set when the exception stops the loop.
                column.setPreferredWidth(Integer.parseInt(widths[i].trim()));
            }
        } catch (NumberFormatException e) {
            // a broken value keeps the default widths
        }
    }

    private static Preferences getNode() {
        // The same node is used for both save and load.
        return PreferenceUtils.getNode(SettingsNode.ORDER_ENTRY_PANEL);
    }

    public void dispose() {
        lastState = null;
        table.dispose();
    }

    /** Adds the listener to the panel and to every component inside it. */
    public void addMouseListenerToAll(MouseAdapter listener) {
        addMouseListenerToAll(this, listener);
    }

    /**
     * Recurses into containers, but only reaches children present at the time of the call;
     * components added later get no listener.
     */
    private static void addMouseListenerToAll(Component component, MouseAdapter listener) {
        component.addMouseListener(listener);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                addMouseListenerToAll(child, listener);
            }
        }
    }
}
