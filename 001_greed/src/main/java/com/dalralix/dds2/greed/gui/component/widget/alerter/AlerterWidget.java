/*
 * Hosts the price alerter table as a bottom-docked widget, keeps its dockable header title showing
 * how many alerts are completed, and persists the table layout into Properties. The constructor
 * registers a listener with the shared AlertsManager, and dispose unregisters it; the header is
 * supplied afterwards through setDockableHeader. save writes each column's identifier and eight
 * width values, plus the sort keys, as colon- and semicolon-separated strings. load parses them
 * back, restores widths and column order, pins the check and close column widths and reapplies
 * sorting. Both methods end by delegating to the panel.
 */
package com.dalralix.dds2.greed.gui.component.widget.alerter;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.alerts.Alert;
import com.dalralix.dds2.greed.gui.alerts.AlertStatus;
import com.dalralix.dds2.greed.gui.alerts.AlertsListener;
import com.dalralix.dds2.greed.gui.alerts.AlertsManager;
import com.dalralix.dds2.greed.gui.component.alerter.AlerterPanel;
import com.dalralix.dds2.greed.gui.component.alerter.AlerterTable;
import com.dalralix.dds2.greed.gui.component.alerter.AlerterTableModel;
import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockableHeader;
import com.dalralix.ui.components.table.CommonTableColumn;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.RowSorter.SortKey;
import javax.swing.SortOrder;
import javax.swing.table.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlerterWidget extends AbstractWidget {

    private static final Logger LOGGER = LoggerFactory.getLogger(AlerterWidget.class);

    /**
     * Field separator within one column or sort key entry, while SEMICOLON separates the entries.
     */
    public static final String COLON = ":";
    public static final String SEMICOLON = ";";

    /**
     * Property keys under which save stores the column layout and the sort keys, and from which
     * load reads them back.
     */
    private static final String COLUMNS = "columns";
    private static final String SORT_KEYS = "sortKeys";

    private AlerterPanel mainPanel;
    private ClientDockableHeader header;
    /**
     * Kept so dispose can unregister the same instance from AlertsManager.
     */
    private AlertsListener alertsListener;

    public AlerterWidget(Integer id) {
        super(id, "tab.price.alerter");
        // Only id 9 is accepted; any other id fails before the panel is built.
        if (id != 9)
        {
            throw new IllegalArgumentException("Invalid id: " + id);
        }
        mainPanel = new AlerterPanel();
        setContentPanel(mainPanel);

        containerType = ContainerType.BOTTOM;

        GreedContext.getWidgetEventManager().fireWidgetCreatedEvent(this);
        alertsListener = new AlertsListener() {

            @Override
            public void alertAdded(Alert newAlert) {
            }

            @Override
            public void alertEdited(Alert editedAlert) {
                // The header arrives later via setDockableHeader, so edits before then change
                // nothing.
                if (header == null) {
                    return;
                }
                // Recounts over every alert on each edit rather than tracking a delta; for
                // example, two completed alerts give the title suffix " (2)" in bold, and zero
                // clears the suffix and the bold.
                int completedCount = 0;
                for (Alert alert : AlertsManager.getInstance().getAlerts()) {
                    if (AlertStatus.COMPLETED.equals(alert.getStatus())) {
                        completedCount++;
                    }
                }
                if (completedCount == 0) {
                    header.addTitleSuffix("");
                    header.setTitleLabelFontBold(false);
                } else {
                    header.addTitleSuffix(" (" + completedCount + ")");
                    header.setTitleLabelFontBold(true);
                }
            }

            @Override
            public void alertDeleted(Alert deletedAlert) {
            }
        };
        AlertsManager.getInstance().registerAlertsListener(alertsListener);
    }

    @Override
    public void dispose() {
        mainPanel.clear();
        mainPanel.getTable().dispose();
        // Unregistering stops AlertsManager from calling back into this widget's header after
        // disposal.
        AlertsManager.getInstance().unregisterAlertsListener(alertsListener);
        super.dispose();
    }

    public AlerterPanel getMainPanel() {
        return mainPanel;
    }

    @Override
    public void save( Properties properties ) {
        super.save(properties);

        AlerterTable table = getMainPanel().getTable();


        // Each column becomes
        // identifier:width:min:max:preferred:cachedWidth:cachedMin:cachedMax:cachedPreferred; in
        // the column model's current order, so load can rebuild both sizes and order.
        StringBuilder sb = new StringBuilder();

        Enumeration<TableColumn> columns = table.getColumnModel().getColumns();
        List<Object> identifiers = new ArrayList<Object>();
        while(columns.hasMoreElements()) {
            CommonTableColumn column = (CommonTableColumn)columns.nextElement();
            Object identifier = column.getIdentifier();
            // A null or repeated identifier aborts the whole save with IllegalStateException,
            // since load looks columns up by identifier.
            if (identifier == null || identifiers.contains(identifier)) {
                throw new IllegalStateException("");
            } else {
                identifiers.add(identifier);
            }
            sb.append(identifier.toString());
            sb.append(COLON);
            sb.append(column.getWidth());
            sb.append(COLON);
            sb.append(column.getMinWidth());
            sb.append(COLON);
            sb.append(column.getMaxWidth());
            sb.append(COLON);
            sb.append(column.getPreferredWidth());
            sb.append(COLON);
            sb.append(column.getCachedWidth());
            sb.append(COLON);
            sb.append(column.getCachedMinWidth());
            sb.append(COLON);
            sb.append(column.getCachedMaxWidth());
            sb.append(COLON);
            sb.append(column.getCachedPreferredWidth());
            sb.append(SEMICOLON);
        }

        properties.put(COLUMNS, sb.toString());


        // With no sort keys nothing is written under SORT_KEYS, but the panel still saves its own
        // state.
        List<? extends SortKey> sortKeys = table.getRowSorter().getSortKeys();
        if (sortKeys == null || sortKeys.isEmpty()) {
            mainPanel.save(properties);
            return;
        }
        sb = new StringBuilder();
        for (SortKey sortKey: sortKeys) {
            // Sort keys hold model indexes, so converting to a view index finds the column whose
            // identifier is written, giving entries like identifier:ASCENDING;.
            int index = sortKey.getColumn();
            index = table.convertColumnIndexToView(index);
            CommonTableColumn column = (CommonTableColumn)table.getColumnModel().getColumn(index);
            sb.append(column.getIdentifier());
            sb.append(COLON);
            sb.append(sortKey.getSortOrder().toString());
            sb.append(SEMICOLON);
        }
        properties.put(SORT_KEYS, sb.toString());

        mainPanel.save(properties);
    }

    @Override
    public void load( Properties properties ) {
        super.load(properties);

        AlerterTable table = getMainPanel().getTable();

        String columns = properties.getProperty(COLUMNS);
        // Without a saved COLUMNS value the table keeps its current layout, and only the fixed
        // widths and the sorting below apply.
        if (columns != null) {
            String[] columnsArr = columns.split(SEMICOLON);

            // The starting order is remembered so that columns absent from the saved string can be
            // put back at their original positions afterwards.
            List<String> originalColumnsOrder = new ArrayList<String>();
            List<String> restoredColumnsOrder = new ArrayList<String>();
            for( int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
                originalColumnsOrder.add((String)table.getColumnModel().getColumn(i).getIdentifier());
            }

            for (String aColumnsArr : columnsArr) {
                // Every entry needs nine numeric fields; a short or non-numeric entry throws while
                // parsing.
                String[] data = aColumnsArr.split(COLON);
                String identifier = data[0];
                restoredColumnsOrder.add(identifier);
                CommonTableColumn column = (CommonTableColumn)table.getColumn(identifier);
                int width = Integer.valueOf(data[1]);
                int minWidth = Integer.valueOf(data[2]);
                int maxWidth = Integer.valueOf(data[3]);
                int preferredWidth = Integer.valueOf(data[4]);

                int cachedWidth = Integer.valueOf(data[5]);
                int cachedMinWidth = Integer.valueOf(data[6]);
                int cachedMaxWidth = Integer.valueOf(data[7]);
                int cachedPreferredWidth = Integer.valueOf(data[8]);
                // Zero values are repaired only in part: a visible column with minimum 0 gets 15
                // and a maximum of 0 becomes unbounded, while a zero-width column keeps its zeros.
                // For example, name:120:15:2147483647:120:0:0:0:0 gives cachedWidth 75, cachedMax
                // Integer.MAX_VALUE and cachedPreferred 75, with cachedMin left at 0.
                if (minWidth == 0 && width != 0) {
                    minWidth = 15;
                }
                if (maxWidth == 0 && width != 0) {
                    maxWidth = Integer.MAX_VALUE;
                }

                if (cachedWidth == 0) {
                    cachedWidth = 75;
                }

                if (cachedMaxWidth == 0) {
                    cachedMaxWidth = Integer.MAX_VALUE;
                }

                if (cachedPreferredWidth == 0) {
                    cachedPreferredWidth = cachedWidth;
                }

                // Bounds are set before the preferred and actual widths, so the restored widths
                // are clamped by the new limits rather than the old ones.
                column.setMinWidth(minWidth);
                column.setMaxWidth(maxWidth);
                column.setPreferredWidth(preferredWidth);
                column.setWidth(width);

                column.setCachedWidth(cachedWidth);
                column.setCachedMinWidth(cachedMinWidth);
                column.setCachedMaxWidth(cachedMaxWidth);
                column.setCachedPreferredWidth(cachedPreferredWidth);
            }

            // Moves each saved column to its saved slot one adjacent swap at a time; for example,
            // a column at index 3 that belongs at 1 moves to 2 and then to 1, shifting each column
            // it passes one place right.
            for (int index = 0; index < restoredColumnsOrder.size(); index++) {
                int currentIndex = table.getColumnModel().getColumnIndex(restoredColumnsOrder.get(index));
                if (currentIndex != index) {
                    if (currentIndex > index) {
                        for (int i = currentIndex; i > index; i--) {
                            table.getColumnModel().moveColumn(i, i - 1);
                        }
                    } else {
                        for (int i = currentIndex; i < index; i++) {
                            table.getColumnModel().moveColumn(i, i + 1);
                        }
                    }
                }
            }

            // Columns present in the table but not in the saved string are moved back to the index
            // they held before loading, using the same stepwise moves.
            for (int index = 0; index < originalColumnsOrder.size(); index++) {
                String name = originalColumnsOrder.get(index);
                if (!restoredColumnsOrder.contains(name)) {
                    int currentIndex = table.getColumnModel().getColumnIndex(name);
                    if (currentIndex > index) {
                        for (int i = currentIndex; i > index; i--) {
                            table.getColumnModel().moveColumn(i, i - 1);
                        }
                    } else {
                        for (int i = currentIndex; i < index; i++) {
                            table.getColumnModel().moveColumn(i, i + 1);
                        }
                    }
                }
            }
        }

        // The check column is always pinned at 40 pixels, overriding any saved width; its model
        // index is converted because the columns may have been reordered.
        int index = AlerterTableModel.COLUMN_CHECK;
        index = table.convertColumnIndexToView(index);
        table.getColumnModel().getColumn(index).setPreferredWidth(40);
        table.getColumnModel().getColumn(index).setMaxWidth(40);
        table.getColumnModel().getColumn(index).setMinWidth(40);

        index = AlerterTableModel.COLUMN_CLOSE;
        index = table.convertColumnIndexToView(index);
        // Zero width is read before the minimum is raised to 24, because setMinWidth would widen
        // the column and the saved hidden state would be lost; such a column is hidden again
        // afterwards.
        boolean shouldHide = table.getColumnModel().getColumn(index).getWidth() == 0;
        table.getColumnModel().getColumn(index).setPreferredWidth(24);
        table.getColumnModel().getColumn(index).setMaxWidth(24);
        table.getColumnModel().getColumn(index).setMinWidth(24);


        if (shouldHide) {
            ((CommonTableColumn)table.getColumnModel().getColumn(index)).hide();
        }

        String sortKeys = properties.getProperty(SORT_KEYS);
        if (sortKeys != null) {
            String[] sortKeysArr = sortKeys.split(SEMICOLON);
            List<SortKey> result = new ArrayList<SortKey>();

            // Each identifier:ORDER entry is mapped back to a model index, and SortOrder.valueOf
            // throws for an unknown order name.
            for (String s : sortKeysArr) {
                String[] data = s.split(COLON);
                index = table.getColumnModel().getColumnIndex(data[0]);
                String sortType = data[1];
                SortOrder sortOrder = SortOrder.valueOf(sortType);

                if (index > -1) {
                    index = table.convertColumnIndexToModel(index);
                    SortKey sortKey = new SortKey(index, sortOrder);
                    result.add(sortKey);
                }
            }

            // Replaces any existing sort keys, even with an empty list when no entry matched.
            table.getRowSorter().setSortKeys(result);
        }

        mainPanel.load(properties);

    }

    /**
     * Supplies the header that alertEdited updates; replacing it sends later updates to the new
     * header.
     */
    public void setDockableHeader(ClientDockableHeader header) {
        this.header = header;
    }
}
