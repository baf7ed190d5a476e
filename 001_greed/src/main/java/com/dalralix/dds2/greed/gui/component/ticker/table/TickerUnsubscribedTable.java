/*
 * Lists instruments in a two-column table whose second column draws an add button. A single left
 * click in that column subscribes to the selected instrument and selects it. The instrument column
 * is drawn in a bold font that every instance shares, and its color depends on whether the row is
 * selected. The bold font is built lazily on first render and dropped when zoom changes, so the
 * next render rebuilds it at the new size.
 */
package com.dalralix.dds2.greed.gui.component.ticker.table;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentSubscriptionUtils;
import com.dalralix.dds2.greed.gui.component.table.IconButtonCellRenderer;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.table.CommonTable;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Shows information about unsubscribed instruments table
 */
public class TickerUnsubscribedTable extends CommonTable {

    public TickerUnsubscribedTable() {
        super(new TickerUnsubscribedTableModel());

        getColumnModel().getColumn(TickerUnsubscribedTableModel.COLUMN_SUBSCRIBE_BUTTON).setPreferredWidth(24);

        getColumnModel().getColumn(TickerUnsubscribedTableModel.COLUMN_SUBSCRIBE_BUTTON).setCellRenderer(
            new IconButtonCellRenderer("button_add_level.png", "tooltip.subscribe.instrument", 2));

        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // The column selection bounds must be equal below, so the click acts only when one
                // row and a single column are selected.
                int firstSelectedIndex = getColumnModel().getSelectionModel().getMinSelectionIndex();
                int lastSelectedIndex = getColumnModel().getSelectionModel().getMaxSelectionIndex();

                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1 && getSelectedRowCount() == 1 && lastSelectedIndex != -1
                        && firstSelectedIndex != -1 && lastSelectedIndex == firstSelectedIndex) {

                    int row = rowAtPoint(e.getPoint());
                    int col = columnAtPoint(e.getPoint());

                    if (row == -1 || col == -1) {
                        return;
                    }

                    // Both indices are mapped to the model before being compared with the model's
                    // column constant, so moved columns and sorted rows still match the button
                    // column.
                    col = convertColumnIndexToModel(col);
                    row = convertRowIndexToModel(row);

                    if (row >= 0) {
                        if (col == TickerUnsubscribedTableModel.COLUMN_SUBSCRIBE_BUTTON) {
                            Instrument instrument = getSelectedInstrument();
                            if (instrument != null) {
                                InstrumentSubscriptionUtils.subscribeAndSelect(instrument);
                            }
                        }
                    }
                }
            }
        });
        UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(this);
    }

    @Override
    public void applyZoomMode() {
        super.applyZoomMode();
        // Because the font is static, clearing it affects every instance, and prepareRenderer then
        // rebuilds it from the zoomed cell font.
        boldFont = null;
    }

    public TickerUnsubscribedTableModel getModel() {
        return (TickerUnsubscribedTableModel) super.getModel();
    }

    public Instrument getSelectedInstrument() {
        // Maps the selected view row to its model row before looking up the instrument.
        return getModel().getInstrumentAt(convertRowIndexToModel(getSelectedRow()));
    }

    public void clearInstruments() {
        getModel().clearInstruments();
    }

    /**
     * Shared by all instances; a null value means it is rebuilt from the family and size of the
     * next rendered cell's font.
     */
    private static Font boldFont;

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component cell = super.prepareRenderer(renderer, row, column);
        // Every renderer in this table must return a JLabel, or this cast throws
        // ClassCastException.
        JLabel label = (JLabel)cell;

        if (boldFont == null) {
            Font currentFont = cell.getFont();
            boldFont = UICoreServiceProvider.getAppearanceThemeManager().getCachedFont(currentFont.getFamily(), Font.BOLD, currentFont.getSize());
        }

        if (convertColumnIndexToModel(column) == TickerUnsubscribedTableModel.COLUMN_INSTRUMENT) {
            boolean isSelectedRow = false;
            // Both row and the selected rows are view indices, so they can be compared directly.
            int[] selectedRows = getSelectedRows();
            for (int selectedRow : selectedRows) {
                if (selectedRow == row) {
                    isSelectedRow = true;
                    break;
                }
            }
            label.setFont(boldFont);
            if (isSelectedRow) {
                // Selected rows get the default button foreground and other rows the disabled one,
                // both read from UIManager at render time so theme changes apply.
                label.setForeground(UIManager.getColor("CommonButton.defaultFG"));
            } else {
                label.setForeground(UIManager.getColor("CommonButton.defaultDisabledFG"));
            }
        }

        return cell;
    }


}
