/*
 * News table that opens and closes a message's content from the selection. Selecting a different
 * row shows that row's content through the model filter, and pressing again on the already
 * selected row toggles it. A mouse listener and a selection listener share the last selected
 * message id and a holder with the selection's adjusting flag. Rows get alternating colors while
 * the model's switchColor flag is set.
 */
package com.dalralix.dds2.greed.gui.component.dowjones.news;

import com.dalralix.api.INewsMessage;
import com.dalralix.dds2.greed.gui.component.dowjones.DJNewsTable;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.ui.components.table.CommonTableHeaderWithTopBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class FxNewsTable extends DJNewsTable<NewsColumn, INewsMessage> {

    private static final long serialVersionUID = 6866353832516663557L;

    /**
     * Id of the message whose row was last selected. Both listeners compare against it to tell a
     * new selection from a repeated press.
     */
    private String selectedMessageId;

    public FxNewsTable(final FxNewsTableModelFilter tableModelFilter) {
        super(tableModelFilter);
        setLafPropertyFont("CommonLabel.cjkvFont");
        setDefaultRenderer(String.class, new FxTextTableCellRenderer(SwingConstants.LEFT));

        // Set by the selection listener from each event's adjusting flag. The mouse listener
        // treats a null value as false.
        final ObjectUtils.Holder<Boolean> valueIsAdjustingHolder = ObjectUtils.getHolder(Boolean.class);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    int rowIndex = rowAtPoint(e.getPoint());
                    if (rowIndex >= 0) {
                        INewsMessage newsMessage = tableModelFilter.get(convertRowIndexToModel(rowIndex));
                        if (newsMessage != null && newsMessage.getId() != null) {
                            Boolean valueIsAdjusting = org.apache.commons.lang3.ObjectUtils.defaultIfNull(
                                    valueIsAdjustingHolder.getValue(), false);
                            // A press that is part of a selection still in progress is skipped,
                            // which leaves the toggle to the selection listener once adjusting
                            // ends.
                            if (!valueIsAdjusting && newsMessage.getId().equals(selectedMessageId)) {
                                // a click on the already selected row expands or collapses its content
                                tableModelFilter.expandCollapseContent(newsMessage);
                            }
                        }
                    }
                }
            }
        });

        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                valueIsAdjustingHolder.setValue(e.getValueIsAdjusting());
                // Only the final event of a selection change acts, and only when its message id
                // differs from the last one, so reselecting the same row does nothing here.
                if (!e.getValueIsAdjusting()) {
                    if (getSelectedRowCount() > 0) {
                        int rowIndex = getSelectedRow();
                        if (rowIndex >= 0) {
                            INewsMessage newsMessage = tableModelFilter.get(convertRowIndexToModel(rowIndex));
                            if (newsMessage != null && !newsMessage.getId().equals(selectedMessageId)) {
                                selectedMessageId = newsMessage.getId();
                                tableModelFilter.expandCollapseContent(newsMessage);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected JTableHeader createDefaultTableHeader() {
        return new CommonTableHeaderWithTopBorder(getColumnModel());
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        // Applies only to unselected cells, and in a plain table only to non-editable ones. Row 4
        // (row & 1 is 0) gets the even background and row 5 gets the odd one.
        if (((FxNewsTableModelFilter) getModel()).isSwitchColor() && !isCellSelected(row, column)
                && (!isPlain() || !isCellEditable(row, column))) {
            Color rowBackColor = UIManager
                    .getColor((row & 1) != 1 ? "CommonTable.evenRowBackground" : "CommonTable.oddRowBackground");
            c.setBackground(rowBackColor);
        }
        return c;
    }

}
