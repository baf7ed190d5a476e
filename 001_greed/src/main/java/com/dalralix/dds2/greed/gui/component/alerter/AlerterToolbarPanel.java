/*
 * The toolbar above the alerts table. It builds a new alert from its instrument, condition and
 * price inputs and deletes the checked alerts, both through AlertsManager. It also filters the
 * table's rows by a status combo and a text field. Each change to either input replaces the
 * table's RowFilter with one built from their current values, so the table must have a
 * TableRowSorter, as AlerterTable sets. The status combo holds null for "all" followed by statuses
 * with their counts, and updateAlertGroupsComboBoxModel rebuilds it on the event thread.
 */
package com.dalralix.dds2.greed.gui.component.alerter;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.gui.alerts.Alert;
import com.dalralix.dds2.greed.gui.alerts.AlertStatus;
import com.dalralix.dds2.greed.gui.alerts.AlertsManager;
import com.dalralix.dds2.greed.gui.alerts.Condition;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.combobox.CommonComboBox;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.textfield.CommonTextField;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Component;
import java.awt.FlowLayout;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableRowSorter;

/**
 * Above the alerts table: instrument, condition and price of a new alert with its Add button, Delete for the checked
 * alerts, and the filters of the table by status and by instrument text.
 */
public class AlerterToolbarPanel extends CommonPanel {

    private final AlerterTable table;
    private final CommonComboBox<Instrument> cmbInstrument = new CommonComboBox<>(Instrument.values());
    private final CommonComboBox<Condition> cmbCondition = new CommonComboBox<>(Condition.values());
    private final CommonTextField txtPrice = new CommonTextField(8);
    /**
     * Starts empty; updateAlertGroupsComboBoxModel fills it.
     */
    private final CommonComboBox<AlertStatus> cmbStatus = new CommonComboBox<>();
    private final CommonTextField txtFilter = new CommonTextField(10);

    public AlerterToolbarPanel(AlerterTable table) {
        super(new FlowLayout(FlowLayout.LEADING));
        this.table = table;
        setOpaque(false);

        CommonButton btnAdd = new CommonButton("button.add");
        btnAdd.addActionListener(e -> addAlert());
        CommonButton btnDelete = new CommonButton("button.delete");
        btnDelete.addActionListener(e -> {
            // getCheckedAlerts builds its list before any delete, so removing alerts does not
            // change the list being read.
            for (Alert alert : table.getCheckedAlerts()) {
                AlertsManager.getInstance().deleteAlert(alert);
            }
        });
        cmbStatus.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                // A null item is the "all" entry; any other status shows its text and, in
                // parentheses, its current count, recounted each time it is drawn.
                return super.getListCellRendererComponent(list, value == null ? LocalizationManager.getText("item.all")
                    : value + " (" + count((AlertStatus) value) + ")", index, isSelected, cellHasFocus);
            }
        });
        cmbStatus.addActionListener(e -> applyFilter());
        // Each text change, including one made by setEnteredFilterText, filters the table again.
        txtFilter.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                applyFilter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                applyFilter();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                applyFilter();
            }
        });

        add(cmbInstrument);
        add(cmbCondition);
        add(txtPrice);
        add(btnAdd);
        add(btnDelete);
        add(cmbStatus);
        add(txtFilter);
    }

    /** Adds an alert on the chosen instrument and condition; an empty price takes the first price seen. */
    void addAlert() {
        BigDecimal price = null;
        // The price text is trimmed; blank text leaves the price null.
        String text = txtPrice.getText().trim();
        if (!text.isEmpty()) {
            try {
                price = new BigDecimal(text);
            } catch (NumberFormatException e) {
                // Text that is not a number adds no alert and puts the cursor back in the price
                // field.
                txtPrice.requestFocusInWindow();
                return;
            }
        }
        AlertsManager.getInstance().addAlert(new Alert((Instrument) cmbInstrument.getSelectedItem(),
            (Condition) cmbCondition.getSelectedItem(), price));
    }

    private int count(AlertStatus status) {
        int count = 0;
        // Scans the whole live list on each call, and every status cell drawn calls it once.
        for (Alert alert : table.getModel().getAlertList()) {
            if (alert.getStatus() == status) {
                count++;
            }
        }
        return count;
    }

    /**
     * Refills the status filter: all alerts, then each status that some alert has, with its count. An alert may change
     * on another thread; the list and the table's filter change on the event thread.
     */
    public void updateAlertGroupsComboBoxModel() {
        // May be called from any thread; the call moves itself onto the event thread and returns
        // at once.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::updateAlertGroupsComboBoxModel);
            return;
        }
        // Read before the model can be replaced, so the same status can be selected again
        // afterwards.
        AlertStatus selected = (AlertStatus) cmbStatus.getSelectedItem();
        List<AlertStatus> statuses = new ArrayList<>();
        // The null entry is always first and stands for all statuses.
        statuses.add(null);
        for (AlertStatus status : AlertStatus.values()) {
            // The selected status is kept even with no alerts left. For example, if the filter
            // shows INACTIVE and its last alert becomes active, INACTIVE stays listed with a count
            // of 0.
            if (count(status) > 0 || status == selected) {
                statuses.add(status);
            }
        }
        List<AlertStatus> shown = new ArrayList<>();
        for (int i = 0; i < cmbStatus.getItemCount(); i++) {
            shown.add(cmbStatus.getItemAt(i));
        }
        // the alerts are edited at each price, and a new model closes the open list: only another list gets one
        if (!statuses.equals(shown)) {
            cmbStatus.setModel(new DefaultComboBoxModel<>(statuses.toArray(new AlertStatus[0])));
            cmbStatus.setSelectedItem(selected);
        }
        // Repaints even when the items are unchanged, because the counts in their text may have
        // changed.
        cmbStatus.repaint();
        // The alerts' statuses may have changed, so the rows are checked against the filter again.
        applyFilter();
    }

    private void applyFilter() {
        final AlertStatus status = (AlertStatus) cmbStatus.getSelectedItem();
        // Both sides are upper-cased, so instrument matching ignores case, and a blank filter
        // matches every instrument.
        final String text = txtFilter.getText().trim().toUpperCase();
        ((TableRowSorter<?>) table.getRowSorter()).setRowFilter(new RowFilter<Object, Object>() {
            @Override
            public boolean include(Entry<?, ?> entry) {
                // The check column's value is the Alert itself, so the entry gives the whole alert
                // and not one cell.
                Alert alert = (Alert) entry.getValue(AlerterTableModel.COLUMN_CHECK);
                return (status == null || alert.getStatus() == status)
                    && String.valueOf(alert.getInstrument()).toUpperCase().contains(text);
            }
        });
    }

    /** The name of the status shown, or null while all are. */
    public String getSelectedAlertStatus() {
        AlertStatus status = (AlertStatus) cmbStatus.getSelectedItem();
        return status == null ? null : status.name();
    }

    public void setSelectedAlertStatus(String alertStatus) {
        AlertStatus status = null;
        if (alertStatus != null) {
            try {
                // A name that is no AlertStatus falls back to null, which shows all alerts.
                status = AlertStatus.valueOf(alertStatus);
            } catch (IllegalArgumentException e) {
                status = null;
            }
        }
        // The status is added first when the list does not hold it, because a combo that is not
        // editable ignores setSelectedItem for an item that is not in its list.
        if (status != null && ((DefaultComboBoxModel<AlertStatus>) cmbStatus.getModel()).getIndexOf(status) < 0) {
            cmbStatus.addItem(status);
        }
        cmbStatus.setSelectedItem(status);
    }

    public String getEnteredFilterText() {
        // Returned as typed, without trimming; the filter itself trims.
        return txtFilter.getText();
    }

    public void setEnteredFilterText(String filterText) {
        // Setting the text fires the document listener, which filters the table again.
        txtFilter.setText(filterText);
    }
}
