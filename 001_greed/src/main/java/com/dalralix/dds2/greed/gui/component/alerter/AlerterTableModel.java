/*
 * Holds the alerts in a copy-on-write list that may be changed from any thread. Each change to the
 * list happens at once on the calling thread, while the matching table event is run on the event
 * thread. Every column reads its value from the row's Alert, and the check column returns the
 * Alert itself, which the toolbar's row filter also uses. An edit calls an Alert setter and then
 * reports the alert to AlertsManager.
 */
package com.dalralix.dds2.greed.gui.component.alerter;

import com.dalralix.dds2.greed.gui.alerts.Alert;
import com.dalralix.dds2.greed.gui.alerts.AlertStatus;
import com.dalralix.dds2.greed.gui.alerts.AlertsManager;
import com.dalralix.dds2.greed.gui.alerts.Condition;
import com.dalralix.ui.l10n.LocalizationManager;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * One row per alert. The check column holds the alert itself (its box follows the row selection); condition, price,
 * status and comment can be edited, and an edit goes to AlertsManager.
 */
public class AlerterTableModel extends AbstractTableModel {

    /**
     * Model column indices; COLUMN_IDS and COLUMN_KEYS are indexed by them in the same order.
     */
    public static final int COLUMN_CHECK = 0;
    public static final int COLUMN_CURRENCY = 1;
    public static final int COLUMN_OFFER_SIDE = 2;
    public static final int COLUMN_CONDITION = 3;
    public static final int COLUMN_PRICE = 4;
    public static final int COLUMN_STATUS = 5;
    public static final int COLUMN_COMMENT = 6;
    public static final int COLUMN_CLOSE = 7;

    /** The column identifiers, which the widget saves the layout by, and the keys of their titles. */
    static final String[] COLUMN_IDS = {"check", "currency", "offerSide", "condition", "price", "status", "comment",
        "close"};
    private static final String[] COLUMN_KEYS = {"", "column.instrument", "column.side", "column.condition",
        "column.price", "column.status", "column.comment", ""};

    /**
     * Copy-on-write, so other threads can read or iterate the list, as the toolbar's counts do,
     * while alerts are added or removed.
     */
    private final List<Alert> alerts = new CopyOnWriteArrayList<>();

    public void addAlert(Alert alert) {
        // An alert that is already present, as judged by equals, is not added a second time.
        if (!alerts.contains(alert)) {
            alerts.add(alert);
            // The row is taken on the calling thread, when the alert is added, and the event that
            // uses it may run later.
            int row = alerts.size() - 1;
            onEventThread(() -> fireTableRowsInserted(row, row));
        }
    }

    public void editAlert(Alert alert) {
        onEventThread(() -> {
            // The index is looked up on the event thread when the event fires, so it matches the
            // list at that moment; an alert that is already gone fires nothing.
            int row = alerts.indexOf(alert);
            if (row >= 0) {
                fireTableRowsUpdated(row, row);
            }
        });
    }

    public void deleteAlert(Alert alert) {
        // The index is taken before the removal, and the removal happens now; only the event is
        // posted.
        int row = alerts.indexOf(alert);
        if (row >= 0) {
            alerts.remove(row);
            onEventThread(() -> fireTableRowsDeleted(row, row));
        }
    }

    /** Alerts change on the market's thread too; the table hears of it on the event thread. */
    private static void onEventThread(Runnable fire) {
        // On the event thread the event fires at once, so the table sees the change before this
        // call returns.
        if (SwingUtilities.isEventDispatchThread()) {
            fire.run();
        } else {
            SwingUtilities.invokeLater(fire);
        }
    }

    public List<Alert> getAlertList() {
        // Returns the live list, not a copy, so callers see later additions and removals.
        return alerts;
    }

    public Alert getAlert(int row) {
        return alerts.get(row);
    }

    @Override
    public int getRowCount() {
        return alerts.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_IDS.length;
    }

    @Override
    public String getColumnName(int column) {
        return LocalizationManager.getText(COLUMN_KEYS[column]);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == COLUMN_CHECK ? Alert.class : Object.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Currency, side and close cannot be edited; the close column acts through a mouse click
        // in the table.
        return column == COLUMN_CHECK || column == COLUMN_CONDITION || column == COLUMN_PRICE
            || column == COLUMN_STATUS || column == COLUMN_COMMENT;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Alert alert = alerts.get(row);
        switch (column) {
            case COLUMN_CHECK:
                return alert;
            case COLUMN_CURRENCY:
                return alert.getInstrument();
            case COLUMN_OFFER_SIDE:
                return alert.getCondition().getOfferSide();
            case COLUMN_CONDITION:
                return alert.getCondition();
            case COLUMN_PRICE:
                // The price is shown as formatted text, so a price edit comes back as text and is
                // parsed in setValueAt.
                return alert.getFormattedPrice();
            case COLUMN_STATUS:
                return alert.getStatus();
            case COLUMN_COMMENT:
                return alert.getComment();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Alert alert = alerts.get(row);
        switch (column) {
            case COLUMN_CONDITION:
                alert.setCondition((Condition) value);
                break;
            case COLUMN_PRICE:
                try {
                    // Text that BigDecimal cannot parse is dropped, and the alert and
                    // AlertsManager are left unchanged. For example, "1,5" throws
                    // NumberFormatException, and a null value becomes "null", which also throws.
                    alert.setPrice(new BigDecimal(String.valueOf(value).trim()));
                } catch (NumberFormatException e) {
                    return;
                }
                break;
            case COLUMN_STATUS:
                alert.setStatus((AlertStatus) value);
                break;
            case COLUMN_COMMENT:
                alert.setComment((String) value);
                break;
            default:
                // The check column and the columns that cannot be edited return here, so they
                // never reach AlertsManager.
                return;
        }
        // Runs only after the alert has already been changed in place.
        AlertsManager.getInstance().editAlert(alert);
    }
}
