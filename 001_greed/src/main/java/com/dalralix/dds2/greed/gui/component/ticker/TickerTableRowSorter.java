/*
 * Orders the rows of a ticker table in two modes: while sort keys are set it defers to the
 * inherited sorter, and with no sort keys it keeps a manual row order that rows can be dragged
 * into. The manual order is held as a view-to-model Row array, a model-to-view int array and the
 * instrument list they were built against. A second cached triple holds the order last set by a
 * reorder, a mode switch or setCachedData, and rebuilds after filter or subscription changes start
 * from it, matching instruments by name so the order survives rows being added, removed or
 * reindexed. setSortKeys switches modes, and a one-shot timer batches re-sorts in keyed mode.
 */
package com.dalralix.dds2.greed.gui.component.ticker;

import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.ui.components.table.CommonTableRowSorter;
import com.dalralix.ui.components.table.Reorderable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

public class TickerTableRowSorter extends CommonTableRowSorter<DefaultTableModel> implements Reorderable {

    /**
     * One-shot, coalescing Swing timer; it fires on the event thread 500 ms after start and
     * re-sorts only in keyed mode with non-empty sort keys.
     */
    private Timer sortTimer;

    /**
     * True while no sort keys are set; every mapping override below checks it to choose between
     * the custom arrays and the inherited ones.
     */
    private boolean customSort = false;
    /**
     * Value of sortsOnUpdates saved on entering manual mode, so that it can be restored on leaving
     * it.
     */
    private boolean savedSortsOnUpdates;
    /**
     * Manual order: slot i holds the Row of the model row shown at view position i; hidden rows
     * have no slot, so its length can be shorter than the model.
     */
    private Row[] customViewToModel;
    /**
     * Inverse of customViewToModel, indexed by model row; -1 marks a row that is not in the view.
     */
    private int[] customModelToView;

    /**
     * Instrument names in model-row order at the time the custom arrays were built; it translates
     * their model indexes back to names when the model changes.
     */
    private List<String> customInstrumentList;

    /**
     * Snapshot triple that the filter and subscription rebuilds start from; it often shares array
     * instances with the custom fields, so changes made in place reach both.
     */
    private Row[] cachedViewToModel;
    private int[] cachedModelToView;
    private List<String> cachedInstrumentList;

    public TickerTableRowSorter(DefaultTableModel model) {
        super(model);
        createComparators();
        // Repeated calls within the 500 ms window collapse into one sort, since defferedSort only
        // starts a timer that is not already running.
        sortTimer = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!isCustomSort() && !ObjectUtils.isNullOrEmpty(getSortKeys())) {
                    sort();
                }
            }
        });
        sortTimer.setRepeats(false);
        sortTimer.setCoalesce(true);
    }

    /**
     * Schedules one sort about 500 ms ahead; it does nothing in manual mode, so a drag-defined
     * order is never overwritten by a queued sort.
     */
    public void defferedSort() {
        if (!sortTimer.isRunning() && !isCustomSort()) {
            sortTimer.start();
        }
    }

    /**
     * Column 0 sorts by instrument, column 3 by daily change, and columns 1 and 2 cannot be sorted
     * at all.
     */
    protected void createComparators() {
        final Comparator<String> instrumentComparator = new Comparator<String>() {
            @Override
            public int compare(String shortName1, String shortName2) {
                // Names are resolved to model rows and then to holders, so instruments are grouped
                // by holder type first and only then ordered by name.
                int index1 = ((TickerTableModel) getModel()).getInstrumentIndexByShortName(shortName1);
                int index2 = ((TickerTableModel) getModel()).getInstrumentIndexByShortName(shortName2);
                InstrumentHolder holder1 = ((TickerTableModel) getModel()).getInstrumentHolder(index1);
                InstrumentHolder holder2 = ((TickerTableModel) getModel()).getInstrumentHolder(index2);
                // If either holder is missing or both types match, it falls back to plain string
                // order of the short names.
                if ((holder1 != null) && (holder2 != null) && (holder1.type != holder2.type)) {
                    return holder1.type - holder2.type;
                }
                return shortName1.compareTo(shortName2);
            }
        };

        final Comparator<String> dailyChgComparator = new Comparator<String>() {
            @Override
            public int compare(String value1, String value2) {
                // Values are parsed as doubles. A value that fails to parse compares as the
                // smaller one, and two such values as equal.
                BigDecimal decimal1;
                try {
                    // Parsing goes through Double, so "1.50" and "1.5" compare as equal.
                    decimal1 = BigDecimal.valueOf(Double.valueOf(value1));
                } catch (Exception ex) {
                    //value1 is null or not valid digit
                    try {
                        BigDecimal.valueOf(Double.valueOf(value2));
                    } catch (Exception ex2) {
                        return 0;
                    }
                    return -1;
                }
                BigDecimal decimal2;
                try {
                    decimal2 = BigDecimal.valueOf(Double.valueOf(value2));
                } catch (Exception ex) {
                    //value2 is null or not valid digit
                    return 1;
                }
                return decimal1.compareTo(decimal2);
            }
        };

        setComparator(0, instrumentComparator);
        setComparator(3, dailyChgComparator);

        setSortable(1, false);
        setSortable(2, false);
    }

    public boolean isCustomSort() {
        return customSort;
    }

    /**
     * Entering manual mode turns sortsOnUpdates off, so model updates cannot re-sort over the
     * manual order; leaving it restores the saved flag. The flag is saved only on a real change of
     * mode, so calling this twice with true does not overwrite the saved value with false.
     */
    public void setCustomSort(boolean customSort) {
        if (this.customSort != customSort) {
            if (customSort) {
                this.savedSortsOnUpdates = sortsOnUpdates;
                this.sortsOnUpdates = false;
            } else {
                this.sortsOnUpdates = savedSortsOnUpdates;
            }
        }
        this.customSort = customSort;

        if (customSort) {
            if (sortTimer.isRunning()) {
                sortTimer.stop();
            }
        } else {
            // On returning to keyed mode it sorts at once and also queues a timer sort, which runs
            // again only if sort keys are set by then.
            sort();
            if (!sortTimer.isRunning()) {
                sortTimer.start();
            }
        }
    }

    //Override to be possibility to keep current sortsOnUpdates value from ui
    @Override
    public void setSortsOnUpdates(boolean sortsOnUpdates) {
        // In manual mode the request is only remembered and takes effect when manual mode ends.
        if (!isCustomSort()) {
            super.setSortsOnUpdates(sortsOnUpdates);
        } else {
            this.savedSortsOnUpdates = sortsOnUpdates;
        }
    }

    /**
     * Null or empty keys switch to manual mode. The snapshot of the current view order is taken
     * before setCustomSort flips the flag, because convertRowIndexToView and
     * convertRowIndexToModel read the flag; taken later, they would return the custom arrays
     * instead of the sorted order that was on screen.
     */
    @Override
    public void setSortKeys(List<? extends SortKey> sortKeys) {
        boolean customSort = sortKeys == null || sortKeys.isEmpty();
        // The snapshot is taken only when the keys really change and the mode flips, so clearing
        // keys that are already empty keeps the existing manual order.
        if (!Objects.deepEquals(sortKeys, getSortKeys()) && customSort != isCustomSort()) {
            if (customSort) {
                customModelToView = new int[getModelRowCount()];
                customViewToModel = new Row[getViewRowCount()];
                for (int i = 0; i < customModelToView.length; i++) {
                    customModelToView[i] = convertRowIndexToView(i);
                }

                for (int i = 0; i < customViewToModel.length; i++) {
                    Row row = new Row(this, convertRowIndexToModel(i));
                    customViewToModel[i] = row;
                }
                customInstrumentList = getTickerModel().getInstrumentList();

            }
            // On both entry to and exit from manual mode the cached triple is pointed at the
            // custom arrays, so later rebuilds start from this order.
            cachedModelToView = customModelToView;
            cachedViewToModel = customViewToModel;
            cachedInstrumentList = customInstrumentList;
        }
        setCustomSort(customSort);
        // The inherited setter runs after the mode is set, so any sort it triggers already goes
        // through this class's manual-mode branch of sort().
        super.setSortKeys(sortKeys);
    }

    @Override
    public int convertRowIndexToModel(int index) {
        if (customSort) {
            // Before any manual order exists the mapping is the identity, bounded by the model row
            // count; any other index throws.
            if (customViewToModel == null) {
                if (index >= 0 && index < getModelWrapper().getRowCount()) {
                    return index;
                }
                throw new IndexOutOfBoundsException("Invalid index");
            } else {
                return customViewToModel[index].modelIndex;
            }
        } else {
            return super.convertRowIndexToModel(index);
        }
    }

    @Override
    public int convertRowIndexToView(int index) {
        if (customSort) {
            if (customModelToView == null) {
                if (index >= 0 && index < getModelWrapper().getRowCount()) {
                    return index;
                }

                throw new IndexOutOfBoundsException("Invalid index");
            }
            return customModelToView[index];
        } else {
            return super.convertRowIndexToView(index);
        }
    }

    /**
     * Same lookup as convertRowIndexToModel but against the cached array, whatever the current
     * mode.
     */
    public int convertRowIndexToModelCached(int index) {
        if (cachedViewToModel == null) {
            if (index >= 0 && index < getModelWrapper().getRowCount()) {
                return index;
            }
            throw new IndexOutOfBoundsException("Invalid index");
        }
        return cachedViewToModel[index].modelIndex;
    }

    /**
     * Same lookup as convertRowIndexToView but against the cached array, whatever the current
     * mode; identity when none exists.
     */
    public int convertRowIndexToViewCached(int index) {
        if (cachedModelToView == null) {
            if (index >= 0 && index < getModelWrapper().getRowCount()) {
                return index;
            }
            throw new IndexOutOfBoundsException("Invalid index");
        }
        return cachedModelToView[index];
    }


    @Override
    public void reorder(int[] rowsFrom, int index) {
        // Dropping a single row onto its own position changes nothing, but it still publishes the
        // custom arrays as the cached ones.
        if (rowsFrom.length == 1 && rowsFrom[0] == index) {
            cachedInstrumentList = customInstrumentList;
            cachedViewToModel = customViewToModel;
            cachedModelToView = customModelToView;
            return;
        }
        // Rows are moved one at a time, assuming rowsFrom is ascending. For rows above the target,
        // each earlier downward move shifted this row up one slot, hence rowFrom - i. Example:
        // [A,B,C,D,E,F] with rowsFrom {1,2} and index 4 gives [A,C,D,E,B,F] and then
        // [A,D,E,B,C,F]. Rows below the target land at index, index+1 and so on: {3,4} to 1 gives
        // [A,D,E,B,C,F].
        for (int i = 0; i < rowsFrom.length; i++) {
            int rowFrom = rowsFrom[i];
            if (rowFrom > index) {
                //move row from rowFrom to up
                Row rowToMove = customViewToModel[rowFrom];
                for (int row = rowFrom; row > index + i; row--) {
                    customViewToModel[row] = customViewToModel[row - 1];
                }
                customViewToModel[index + i] = rowToMove;
            } else {
                //move row from rowFrom to down
                Row rowToMove = customViewToModel[rowFrom - i];
                for (int row = rowFrom - i; row < index; row++) {
                    customViewToModel[row] = customViewToModel[row + 1];
                }
                customViewToModel[index] = rowToMove;
            }
        }

        // The inverse array is rebuilt from scratch; model rows with no view slot stay -1.
        Arrays.fill(customModelToView, -1);
        for (int i = 0; i < customViewToModel.length; i++) {
            Row row = customViewToModel[i];
            customModelToView[row.modelIndex] = i;
        }
        cachedInstrumentList = customInstrumentList;
        cachedViewToModel = customViewToModel;
        cachedModelToView = customModelToView;
    }

    /**
     * In manual mode, listeners are notified only when the resulting view-to-model order differs
     * from the order before the call.
     */
    @Override
    public void sort() {
        if (!isCustomSort()) {
            super.sort();
            return;
        }

        sorted = true;
        int[] lastViewToModel = getViewToModelAsInts(customViewToModel);

        updateUseToString();
        if (isUnsorted()) {
            // Sorting has been reset, we use an empty list of keys.
            cachedSortKeys = new SortKey[0];
            initializeFilteredMapping();
        } else {
            cacheSortKeys(getSortKeys());
            if (getRowFilter() != null) {
                // With a filter, rebuild the mappings from the instrument lists.
                initializeFilteredMapping();
            } else {
                // Without a filter, rebuild both mappings for all model rows.
                createModelToView(getModelWrapper().getRowCount());
                createViewToModel(getModelWrapper().getRowCount());
            }
            // Then sort.
            Arrays.sort(customViewToModel);
            // Update the model to view mapping from the view to model mapping
            setModelToViewFromViewToModel(false);
        }

        int[] currentViewToModel = getViewToModelAsInts(customViewToModel);

        if (Arrays.equals(currentViewToModel, lastViewToModel)) {
            return;
        }

        fireRowSorterChanged(lastViewToModel);
    }

    protected TickerTableModel getTickerModel() {
        return (TickerTableModel) super.getModel();
    }

    /**
     * In manual mode the mapping is rebuilt from the cached order, not re-derived. Rows failing
     * include(i) are hidden with -1 and names gone from the model are dropped. Model rows not in
     * the cached view are appended in model order. Example: cached list [X,Y,Z] shown as Z,X,Y,
     * new list [Y,W,Z], no filter: Z takes slot 0, Y slot 1, W slot 2, giving model-to-view
     * [1,2,0].
     */
    @Override
    protected void initializeFilteredMapping() {
        if (!isCustomSort()) {
            super.initializeFilteredMapping();
        } else {
            List<String> newInstrumentList = getTickerModel().getInstrumentList();
            int rowCount = newInstrumentList.size();

            List<String> excluded = new ArrayList<>();
            // This copy needs the cached view-to-model array to exist; a null array would throw
            // here.
            Row[] tempVTM = Arrays.copyOf(this.cachedViewToModel, this.cachedViewToModel.length);
            int i;
            for (i = 0; i < rowCount; i++) {
                if (!include(i)) {
                    excluded.add(newInstrumentList.get(i));
                }
            }

            customViewToModel = new Row[rowCount - excluded.size()];
            customModelToView = new int[rowCount];
            // -2 marks model rows not yet placed by the first pass, as opposed to -1 for hidden
            // rows.
            Arrays.fill(customModelToView, -2);
            int j = 0;
            for (i = 0; i < tempVTM.length; i++) {
                String instrument = cachedInstrumentList.get(tempVTM[i].modelIndex);
                // Names are matched with indexOf, so the first occurrence in the new list wins.
                int indexOf = newInstrumentList.indexOf(instrument);
                if (indexOf != -1) {
                    if (excluded.contains(instrument)) {
                        customModelToView[indexOf] = -1;
                    } else {
                        customModelToView[indexOf] = j;
                        customViewToModel[j] = new Row(this, indexOf);
                        j++;
                    }
                }
            }
            for (i = 0; i < customModelToView.length; i++) {
                if (customModelToView[i] == -2) {
                    String instrument = newInstrumentList.get(i);
                    if (excluded.contains(instrument)) {
                        customModelToView[i] = -1;
                    } else {
                        customModelToView[i] = j;
                        customViewToModel[j] = new Row(this, i);
                        j++;
                    }
                }
            }
            customInstrumentList = newInstrumentList;
            // When the instrument list and view size are unchanged and every new view row is
            // already in the cached view, the cached arrays themselves are reused, so custom and
            // cached stay the same instances.
            if (customInstrumentList.equals(this.cachedInstrumentList) && customViewToModel.length == cachedViewToModel.length) {
                boolean equal = true;
                for (i = 0; i < customViewToModel.length; i++) {
                    int modelRow = customViewToModel[i].modelIndex;
                    boolean found = false;
                    for (j = 0; j < cachedViewToModel.length; j++) {
                        if (cachedViewToModel[j].modelIndex == modelRow) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        equal = false;
                        break;
                    }
                }
                if (equal) {
                    this.customViewToModel = cachedViewToModel;
                    this.customModelToView = cachedModelToView;
                }
            }

        }
    }

    @Override
    protected void createModelToView(int rowCount) {
        if (!isCustomSort()) {
            super.createModelToView(rowCount);
        } else {
            // The array is reallocated only on a size change; its contents are left for
            // setModelToViewFromViewToModel to fill.
            if (customModelToView == null || customModelToView.length != rowCount) {
                customModelToView = new int[rowCount];
            }
        }
    }

    @Override
    protected void createViewToModel(int rowCount) {
        if (!isCustomSort()) {
            super.createViewToModel(rowCount);
        } else {
            // Existing Row objects are kept and reset to identity order, and Rows are only created
            // for slots beyond the old length. Arrays.sort in sort() then reorders them.
            int recreateFrom = 0;
            if (customViewToModel != null) {
                recreateFrom = Math.min(rowCount, customViewToModel.length);
                if (customViewToModel.length != rowCount) {
                    Row[] oldViewToModel = customViewToModel;
                    customViewToModel = new Row[rowCount];
                    System.arraycopy(oldViewToModel, 0, customViewToModel, 0, recreateFrom);
                }
            } else {
                customViewToModel = new Row[rowCount];
            }
            int i;
            for (i = 0; i < recreateFrom; i++) {
                customViewToModel[i].modelIndex = i;
            }
            for (i = recreateFrom; i < rowCount; i++) {
                customViewToModel[i] = new Row(this, i);
            }
        }
    }

    @Override
    protected void setModelToViewFromViewToModel(boolean unsetFirst) {
        if (!isCustomSort()) {
            super.setModelToViewFromViewToModel(unsetFirst);
        } else {
            // Without unsetFirst, model rows that are absent from the view keep whatever value
            // they held before.
            if (unsetFirst){
                for (int i = customModelToView.length - 1; i >= 0; i--){
                    customModelToView[i] = -1;
                }
            }
            for (int i = customViewToModel.length - 1; i >= 0; i--){
                customModelToView[customViewToModel[i].modelIndex] = i;
            }
        }
    }


    @Override
    public int getViewRowCount() {
        if (!isCustomSort()) {
            return super.getViewRowCount();
        } else {
            if (customViewToModel != null) {
                return customViewToModel.length;
            }
            // Before any manual order is built, every model row counts as visible.
            return getModelWrapper().getRowCount();
        }
    }

    /**
     * In manual mode this rebuilds only the cached triple for the model's new instrument list,
     * keeping the cached order. Names gone from the list are dropped, names not in the old cached
     * list are hidden with -1, and rows of the old list that the cached view lacked are appended
     * at the end.
     */
    public void subscriptionChanged() {
        if (!isCustomSort()) {
            return;
        }
        List<String> newInstrumentList = getTickerModel().getInstrumentList();
        int rowCount = newInstrumentList.size();

        List<String> excluded = new ArrayList<>();
        Row[] tempVTM = Arrays.copyOf(this.cachedViewToModel, this.cachedViewToModel.length);

        int i;
        for (i = 0; i < rowCount; i++) {
            String item = newInstrumentList.get(i);
            if (!cachedInstrumentList.contains(item)) {
                excluded.add(item);
            }
        }

        // The view array is sized for every new-list row except the newly added names, which stay
        // hidden.
        cachedViewToModel = new Row[rowCount - excluded.size()];
        cachedModelToView = new int[rowCount];
        Arrays.fill(cachedModelToView, -2);
        int j = 0;
        for (i = 0; i < tempVTM.length; i++) {
            String instrument = cachedInstrumentList.get(tempVTM[i].modelIndex);
            int indexOf = newInstrumentList.indexOf(instrument);
            if (indexOf != -1) {
                if (excluded.contains(instrument)) {
                    customModelToView[indexOf] = -1;
                } else {
                    cachedModelToView[indexOf] = j;
                    cachedViewToModel[j] = new Row(this, indexOf);
                    j++;
                }
            }
        }

        for (i = 0; i < cachedModelToView.length; i++) {
            if (cachedModelToView[i] == -2) {
                String instrument = newInstrumentList.get(i);
                if (excluded.contains(instrument)) {
                    cachedModelToView[i] = -1;
                } else {
                    cachedModelToView[i] = j;
                    cachedViewToModel[j] = new Row(this, i);
                    j++;
                }
            }
        }
        cachedInstrumentList = newInstrumentList;
    }


    /**
     * Both triples are set to the same given objects, so a later reorder, which changes the custom
     * arrays in place, also changes the caller's arrays.
     */
    public void setCachedData(List<String> cachedInstrumentList, int[] cachedModelToView, Row[] cachedViewToModel) {
        this.cachedInstrumentList = cachedInstrumentList;
        this.cachedModelToView = cachedModelToView;
        this.cachedViewToModel = cachedViewToModel;
        this.customInstrumentList = cachedInstrumentList;
        this.customModelToView = cachedModelToView;
        this.customViewToModel = cachedViewToModel;
    }

    /**
     * Element order must match getCachedData: instrument list, model-to-view ints, then
     * view-to-model Rows.
     */
    public void setCachedData(Object[] cachedData) {
        setCachedData((List<String>) cachedData[0], (int[]) cachedData[1], (Row[]) cachedData[2]);
    }

    protected Object getInstrumentList() {
        return getTickerModel().getInstrumentList();
    }

    /**
     * Builds model-to-view through convertRowIndexToView, so the result follows whichever mode is
     * active.
     */
    protected Object getMTV() {
        int[] mtv = new int[getModelRowCount()];
        for (int i = 0; i < mtv.length; i++) {
            mtv[i] = convertRowIndexToView(i);
        }
        return mtv;
    }

    /**
     * Builds fresh Row objects for the current view order, so later changes to the sorter's own
     * arrays do not change this array.
     */
    protected Object getVTM() {
        Row[] vtm = new Row[getViewRowCount()];
        for (int i = 0; i < vtm.length; i++) {
            vtm[i] = new Row(this, convertRowIndexToModel(i));
        }
        return vtm;
    }

    /**
     * The array returned here can be passed back to setCachedData(Object[]) to restore the same
     * manual order.
     */
    public Object[] getCachedData() {
        Object instrumentList = getInstrumentList();
        Object mtv = getMTV();
        Object vtm = getVTM();
        return new Object[]{instrumentList, mtv, vtm};
    }
}
