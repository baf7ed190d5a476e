/*
 * Checks that text typed in the quick-search field filters one table column, and that Escape
 * clears both the text and the filter.
 */
package com.dalralix.dds2.greed.gui.component;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import org.junit.Test;

public class QuickSearchTableFilterFieldTest {

    @Test
    public void typedTextFiltersTheColumnAndEscapeClearsIt() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {
            {"1", "EUR/USD"}, {"2", "USD/JPY"}, {"3", "EUR/CHF"}, {"4", "XAU.USD"}}, new Object[] {"id", "instrument"});
        final JTable table = new JTable(model);
        final TableRowSorter<DefaultTableModel> sorter = new TableRowSorter<>(model);
        table.setRowSorter(sorter);
        // Column 1 is the instrument column, and the overridden filter() hands the field's row
        // filter to the table's sorter, which is how typing reaches the table.
        QuickSearchTableFilterField<DefaultTableModel> field = new QuickSearchTableFilterField<DefaultTableModel>(1) {
            private static final long serialVersionUID = 1L;

            @Override
            public void filter() {
                sorter.setRowFilter(getRowFilter());
            }
        };

        // "eur.us" matches only EUR/USD and "xauusd" matches XAU.USD, so '/' and '.' are ignored
        // in matching; "Eur" then matches two rows, so case is ignored too.
        field.setText("eur.us");
        assertEquals(1, table.getRowCount());
        assertEquals("EUR/USD", table.getValueAt(0, 1));
        field.setText("xauusd");
        assertEquals("XAU.USD", table.getValueAt(0, 1));
        field.setText("Eur");
        assertEquals(2, table.getRowCount());

        // Escape is looked up through the field's input and action maps, the same route a real key
        // press takes.
        Object key = field.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
        field.getActionMap().get(key).actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, null));
        assertEquals("", field.getText());
        assertEquals(4, table.getRowCount());
    }
}
