/*
 * Five-column table of instruments backed by InstrumentTableModel: a row-selection checkbox, the
 * instrument name highlighted by the model, a third fixed column, and bid and ask checkboxes.
 * Every column width is pinned by equal preferred, minimum and maximum sizes. Right-clicking in
 * the bid or ask column, on the header or on a cell, records that column in popupColumn and opens
 * one shared popup. The popup offers select all or select none, depending on whether every
 * selected row already has that flag. Either item then calls model.selectAllSelected with the
 * recorded column, and translate fills the localized headers.
 */
package com.dalralix.dds2.greed.gui.component.hdm;

import com.dalralix.ui.components.checkbox.CommonCheckBox;
import com.dalralix.ui.components.popup.CommonMenuItem;
import com.dalralix.ui.components.popup.CommonPopup;
import com.dalralix.ui.components.table.editors.CheckBoxTableCellEditor;
import com.dalralix.ui.components.table.renderers.CheckBoxCellRenderer;
import com.dalralix.ui.components.table.renderers.CheckBoxTableHeaderCellRenderer;
import com.dalralix.ui.components.table.renderers.CommonTableCellRenderer;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.JLocalizableTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class InstrumentTable extends JLocalizableTable {

    private static final long serialVersionUID = 7843077546628715290L;

    /**
     * The popup and its two items are created lazily on first use and then reused for every
     * right-click in either checkbox column.
     */
    private CommonPopup menuSelectUnselectAllAsk;
    private CommonMenuItem menuItemSelectAllAsk;
    private CommonMenuItem menuItemSelectNoneAsk;
    /**
     * Held with its own type so that getSelectedRows, selectAllSelected and createHighlightedText
     * can be called on it.
     */
    private InstrumentTableModel model;
    /**
     * Column of the last right-click, read later when a menu item fires; it is -1 when the click
     * was outside every column.
     */
    private volatile int popupColumn;

    public InstrumentTable(InstrumentTableModel model) {
        super(model);
        this.model = model;
        setup();
    }

    private void setup() {
        // Column indices are hard-coded throughout, so dragging columns would make clicks and
        // headers address the wrong column.
        getTableHeader().setReorderingAllowed(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        getColumnModel().getColumn(0).setPreferredWidth(40);
        getColumnModel().getColumn(0).setMinWidth(40);
        getColumnModel().getColumn(0).setMaxWidth(40);
        getColumnModel().getColumn(0).setResizable(false);
        getColumnModel().getColumn(0).setCellEditor(new CheckBoxTableCellEditor());
        // The same identifier is passed to the header renderer below.
        getColumnModel().getColumn(0).setIdentifier(CheckBoxTableHeaderCellRenderer.DEFAULT_CHECKBOX_HEADER_COLUMN_ID);

        CommonCheckBox checkBox = new CommonCheckBox();
        checkBox.setEnabled(false);

        getColumnModel().getColumn(0).setHeaderRenderer(
                new CheckBoxTableHeaderCellRenderer(this, checkBox, CheckBoxTableHeaderCellRenderer.DEFAULT_CHECKBOX_HEADER_COLUMN_ID, false, true, false, true));
        getColumnModel().getColumn(0).setCellRenderer(new CheckBoxCellRenderer());

        getColumnModel().getColumn(1).setPreferredWidth(140);
        getColumnModel().getColumn(1).setMinWidth(140);
        getColumnModel().getColumn(1).setMaxWidth(140);
        getColumnModel().getColumn(1).setResizable(false);
        // Null cells render as empty text; all other values go through the model's highlighting.
        getColumnModel().getColumn(1).setCellRenderer(new CommonTableCellRenderer() {

            protected void setValue(Object value) {
                setText(value == null ? "" : InstrumentTable.this.model.createHighlightedText(value.toString()));
            }
        });
        getColumnModel().getColumn(2).setPreferredWidth(200);
        getColumnModel().getColumn(2).setMinWidth(200);
        getColumnModel().getColumn(2).setMaxWidth(200);
        getColumnModel().getColumn(2).setResizable(false);

        getColumnModel().getColumn(3).setPreferredWidth(40);
        getColumnModel().getColumn(3).setMinWidth(40);
        getColumnModel().getColumn(3).setMaxWidth(40);
        getColumnModel().getColumn(3).setResizable(false);
        getColumnModel().getColumn(3).setCellEditor(new CheckBoxTableCellEditor());
        getColumnModel().getColumn(3).setIdentifier("col_bid");
        getColumnModel().getColumn(3).setCellRenderer(new CheckBoxEnableDisableCellRenderer(JLabel.CENTER));

        getColumnModel().getColumn(4).setPreferredWidth(40);
        getColumnModel().getColumn(4).setMinWidth(40);
        getColumnModel().getColumn(4).setMaxWidth(40);
        getColumnModel().getColumn(4).setResizable(false);
        getColumnModel().getColumn(4).setCellEditor(new CheckBoxTableCellEditor());
        getColumnModel().getColumn(4).setIdentifier("col_ask");
        getColumnModel().getColumn(4).setCellRenderer(new CheckBoxEnableDisableCellRenderer(JLabel.CENTER));

        // One listener serves both the header and the body, so a right-click on either opens the
        // menu.
        MenuMouseListener mouseListener = new MenuMouseListener();
        getTableHeader().addMouseListener(mouseListener);
        addMouseListener(mouseListener);
    }

    private class MenuMouseListener extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent me) {
            if (SwingUtilities.isRightMouseButton(me)) {
                int columnAtPoint = columnAtPoint(me.getPoint());
                popupColumn = columnAtPoint;

                // Only bid (3) and ask (4) have a menu; other columns, and -1 for points outside
                // every column, open nothing.
                if (columnAtPoint == 4)
                    showMenu(4, me);
                else if (columnAtPoint == 3)
                    showMenu(3, me);
            }
        }
    }

    private void showMenu(int columnIdx, MouseEvent e) {
        // isAllSelected starts true and drops to false at the first selected row that lacks the
        // flag for the clicked column.
        List<InstrumentRow> selectedRows = model.getSelectedRows();
        boolean isAllSelected = true;

        for (InstrumentRow row : selectedRows) {
            // Column 4 checks the ask flag and column 3 the bid flag. Example: two selected rows
            // with ask flags true and false, clicked in column 4, leave isAllSelected false, so
            // only select all is shown.
            if ((4 == columnIdx && !row.getAskSelected()) || (3 == columnIdx && !row.getBidSelected())) {

                isAllSelected = false;
                break;
            }
        }

        // With no selected rows both items are hidden; otherwise exactly one of them is visible.
        getMenuItemSelectAllAsk().setVisible(!isAllSelected && !selectedRows.isEmpty());
        getMenuItemSelectNoneAsk().setVisible(isAllSelected && !selectedRows.isEmpty());

        CommonPopup popup = getMenuSelectUnselectAllAsk();
        popup.show(e.getComponent(), e.getX(), e.getY());
    }

    private CommonPopup getMenuSelectUnselectAllAsk() {
        // The item getters return the same instances showMenu already created, so each item is
        // added to the popup once.
        if (menuSelectUnselectAllAsk == null) {
            menuSelectUnselectAllAsk = new CommonPopup();
            menuSelectUnselectAllAsk.setBorder(BorderFactory.createEmptyBorder());
            menuSelectUnselectAllAsk.add(getMenuItemSelectAllAsk());
            menuSelectUnselectAllAsk.add(getMenuItemSelectNoneAsk());
        }

        return menuSelectUnselectAllAsk;
    }

    private CommonMenuItem getMenuItemSelectAllAsk() {
        if (menuItemSelectAllAsk == null) {
            menuItemSelectAllAsk = new CommonMenuItem("button.select.all");
            // The column argument is fixed here, but the listener reads popupColumn when it fires,
            // so the same item serves both bid and ask.
            addMenuActionListener(menuItemSelectAllAsk, true, 4);
        }

        return menuItemSelectAllAsk;
    }

    private CommonMenuItem getMenuItemSelectNoneAsk() {
        if (menuItemSelectNoneAsk == null) {
            menuItemSelectNoneAsk = new CommonMenuItem("button.select.none");
            addMenuActionListener(menuItemSelectNoneAsk, false, 4);
        }

        return menuItemSelectNoneAsk;
    }

    private void addMenuActionListener(CommonMenuItem menuItem, final boolean selected, final int colIdx) {
        menuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Passes true for select all or false for select none, together with the column of
                // the right-click that opened the popup.
                model.selectAllSelected(selected, popupColumn);
            }
        });
    }

    /**
     * Only columns 1, 4 and 3 receive localized header text here.
     */
    public void translate() {
        getTableHeader().getColumnModel().getColumn(1).setHeaderValue(LocalizationManager.getText("column.instrument"));
        getTableHeader().getColumnModel().getColumn(4).setHeaderValue(LocalizationManager.getText("column.ask"));
        getTableHeader().getColumnModel().getColumn(3).setHeaderValue(LocalizationManager.getText("column.bid"));
    }
}
